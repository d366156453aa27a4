/*
 * Checks rules of the data entities: episode navigation and recent-episode progress on TvShow,
 * playback progress on Movie, and merging LiveTv lists. episode() gives each episode an id made of
 * its zero-based season and episode coordinates, a duration of 1000 and the given progress. show()
 * puts two episodes in the first season and one in the second, taking their progress values in
 * play order.
 */
package io.norvaza.data

import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.TvShow.Coordinates
import io.norvaza.data.entity.TvShow.Episode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DataModelTest {

    /**
     * Coordinates are zero-based indices, while Season.number counts from 1.
     */
    private fun episode(season: Int, episode: Int, progress: Long = 0) =
        Episode(id = "$season-$episode", coordinates = Coordinates(season, episode), duration = 1000, progress = progress)

    // Two seasons of two and one episodes; the playback order crosses the season boundary.
    private fun show(vararg progress: Long) = TvShow("show", "Show").apply {
        seasons.add(TvShow.Season(number = 1, index = 0, episodes = listOf(episode(0, 0, progress[0]), episode(0, 1, progress[1]))))
        seasons.add(TvShow.Season(number = 2, index = 1, episodes = listOf(episode(1, 0, progress[2]))))
    }

    @Test
    fun episodeNavigationFollowsPlayOrderAcrossSeasons() {
        val show = show(0, 0, 0)

        assertEquals("0-1", show.episodeAt(Coordinates(0, 1))?.id)
        // Next from the last episode of the first season crosses to the first of the second; there
        // is no next after the last episode and no previous before the first.
        assertEquals("1-0", show.episodeNext(Coordinates(0, 1))?.id)
        assertEquals("0-1", show.episodePrevious(Coordinates(1, 0))?.id)
        assertNull(show.episodeNext(Coordinates(1, 0)))
        assertNull(show.episodePrevious(Coordinates(0, 0)))
        // (-1, -1) is the player service's "no episode yet".
        assertNull(show.episodeNext(Coordinates(-1, -1)))
    }

    @Test
    fun recentEpisodeIsTheLastOneStartedInPlayOrder() {
        assertNull(show(0, 0, 0).recentEpisode)

        // Progress 1000, 300 and 0: the first episode is finished, the second started, so the
        // second is the recent one; one finished out of three gives 1/3.
        val show = show(1000, 300, 0)
        assertEquals("0-1", show.recentEpisode?.id)
        assertEquals(Coordinates(0, 1), show.recentEpisodeCoordinates)
        // One of three episodes is finished.
        assertEquals(1 / 3f, show.playbackProgress)
    }

    @Test
    fun progressIsAFractionOfTheDurationAndNearTheEndCountsAsFinished() {
        val movie = Movie(duration = 4000)
        movie.updatePlaybackTime(1000)
        // 1000 of 4000 ms is 0.25, still short of finished.
        assertEquals(0.25f, movie.progressPercentage)
        assertFalse(movie.isFinished)

        // The last 5 % are credits.
        movie.updatePlaybackTime(3800)
        // 3800 of 4000 is 95 %, the point where it counts as finished.
        assertTrue(movie.isFinished)

        val noDuration = Movie(progress = 1000)
        // Without a duration there is no percentage and the movie is not finished.
        assertNull(noDuration.progressPercentage)
        assertFalse(noDuration.isFinished)
    }

    @Test
    fun mergedChannelListTakesFreshCopiesKeepsTheRestAndAddsNewOnes() {
        val shown = listOf(LiveTv("a", "A"), LiveTv("b", "B"))
        val freshB = LiveTv("b", "B", isFavorite = true)
        val c = LiveTv("c", "C")

        val merged = shown.mergeLiveTvList(listOf(freshB, c))

        // Existing order is kept and the new channel is appended; the assertSame checks show the
        // unchanged entry keeps its instance while b is replaced by the fresh copy.
        assertEquals(listOf("a", "b", "c"), merged.map { it.id })
        assertSame(shown[0], merged[0])
        assertSame(freshB, merged[1])
    }
}
