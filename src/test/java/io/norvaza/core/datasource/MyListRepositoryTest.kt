/*
 * Checks that a playback position saved through the history repository comes back on the next
 * forced fetch of the show and puts the show in the recent list. It also checks that clearing
 * recents empties that list and sets the stored progress back to 0.
 */
package io.norvaza.core.datasource

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: these tests join the data sources themselves (StandInGraph).
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class MyListRepositoryTest {

    private val graph = StandInGraph().apply { login() }

    @Test
    fun aSavedPositionComesBackAndMakesTheTitleRecent() {
        val show = graph.tvShowRepository.getTvShowById("s2", force = true).data()
        // The second episode's position is set locally, then sent; data() fails the test unless
        // saving succeeds.
        val episode = show.allEpisodes[1].apply { updatePlaybackTime(600_000) }
        graph.historyRepository.saveProgress(episode).data()

        val fetched = graph.tvShowRepository.getTvShowById("s2", force = true).data()
        assertEquals(600_000L, fetched.recentEpisode!!.progress)
        assertEquals(listOf("s2"), graph.recentRepository.getRecentTvShows().data().map { it.id })

        graph.recentRepository.clearAllRecent().data()
        assertEquals(emptyList<String>(), graph.recentRepository.getRecentTvShows().data())
        // Read with force = false, the stored episode also shows its progress reset by the
        // clearing.
        assertEquals(0L, graph.tvShowRepository.getTvShowById("s2", force = false).data().allEpisodes[1].progress)
    }
}
