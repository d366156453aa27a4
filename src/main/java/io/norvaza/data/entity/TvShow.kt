package io.norvaza.data.entity

import io.norvaza.data.enumes.MediaType
import io.norvaza.data.interfaces.AdditionalDetailsHolder
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.MainDetailsHolder
import io.norvaza.data.interfaces.TrailerHolder
import io.norvaza.data.interfaces.playable.PlayableVod
import io.norvaza.data.isFinished
import io.norvaza.data.progressFraction
import java.io.Serializable
import java.util.Date

class TvShow(
    override val id: String = "",
    override val title: String = "",
    override val imageUrl: String? = null,
    override val bannerUrl: String? = null,
    override var isFavorite: Boolean = false,
    override val releaseYear: Int? = null,
    override val imdbRating: Double? = null,
    override val imdbVotes: Int? = null,
    override val description: String? = null,
    override val creator: String? = null,
    override val writer: String? = null,
    override val director: String? = null,
    override val genres: String? = null,
    override val cast: String? = null,
    override val trailerUrl: String? = null,
    val seasons: MutableList<Season> = mutableListOf()
) : Identifiable, CardViewable, MainDetailsHolder, AdditionalDetailsHolder, TrailerHolder, Serializable {

    /**
     * A show has no single running time; its details hide the duration.
     */
    override val duration: Long?
        get() = null

    /**
     * Every episode, season after season, in play order.
     */
    val allEpisodes: List<Episode>
        get() = seasons.flatMap { it.episodes }

    /**
     * The episode watched last: the last one, in play order, that playback has reached.
     */
    val recentEpisode: Episode?
        get() = allEpisodes.lastOrNull { it.progress > 0 }

    val recentEpisodeCoordinates: Coordinates?
        get() = recentEpisode?.coordinates

    /**
     * Share of the episodes that are finished.
     */
    override val playbackProgress: Float?
        get() = allEpisodes.takeIf { it.isNotEmpty() }?.let { episodes ->
            episodes.count { it.isFinished }.toFloat() / episodes.size
        }

    fun episodeAt(coordinates: Coordinates): Episode? = allEpisodes.find { it.coordinates == coordinates }

    /**
     * The episode after the one at [coordinates], across seasons; null after the last one or when
     * no episode is there.
     */
    fun episodeNext(coordinates: Coordinates): Episode? = episodeBeside(coordinates, 1)

    fun episodePrevious(coordinates: Coordinates): Episode? = episodeBeside(coordinates, -1)

    private fun episodeBeside(coordinates: Coordinates, step: Int): Episode? {
        val episodes = allEpisodes
        val index = episodes.indexOfFirst { it.coordinates == coordinates }
        return if (index == -1) null else episodes.getOrNull(index + step)
    }

    /**
     * Subtitles are remembered per show, so the choice becomes every episode's default.
     */
    fun updateDefaultSubtitles(subtitles: SubtitlesIdentity) {
        allEpisodes.forEach { it.defaultSubtitles = subtitles }
    }

    // The download lists match rows by id, so a refreshed copy replaces the row it updates.
    override fun equals(other: Any?) = other is TvShow && other.id == id

    override fun hashCode() = id.hashCode()

    /**
     * The place of an episode in its show: the season's position in [seasons] and the episode's
     * position in that season's episodes, (0, 0) being the first episode.
     */
    data class Coordinates(
        val season: Int = 0,
        val episode: Int = 0
    ) : Serializable

    /**
     * [number] is the season's number as shown; [index] is its position in [seasons].
     */
    class Season(
        override val id: String = "",
        val number: Int = 0,
        val index: Int = 0,
        val episodes: List<Episode> = emptyList()
    ) : Identifiable, Serializable {

        // Seasons are named by their number ("Season 2") in the download list as in the details.
        override val title: String
            get() = number.toString()
    }

    data class Episode(
        override val id: String = "",
        override val title: String = "",
        val tvShowId: String = "",
        val tvShowTitle: String? = null,
        val tvShowBannerUrl: String? = null,
        val imageUrl: String? = null,
        val seasonNumber: Int = 0,
        val episodeNumber: Int = 0,
        val coordinates: Coordinates = Coordinates(),
        val description: String? = null,
        val date: Date? = null,
        /**
         * Running time in milliseconds.
         */
        val duration: Long = 0,
        override var progress: Long = 0,
        override val mediaType: MediaType = MediaType.UNKNOWN,
        override val mediaUrl: String? = null,
        override val subtitlesList: List<Subtitles> = emptyList(),
        override var defaultSubtitles: SubtitlesIdentity? = null,
        override val downloadAllowed: Boolean = false,
        override var status: Downloadable.Status = Downloadable.Status.NOT_DOWNLOADED,
        override var downloadId: Long? = null,
        override var byteSize: Long? = null,
        override var totalByteSize: Long? = null,
        override var pathToFile: String? = null
    ) : Identifiable, Downloadable, PlayableVod, Serializable {

        /**
         * Watched share of [duration] as a fraction, 0.25 for a quarter.
         */
        val progressPercentage: Float?
            get() = progressFraction(progress, duration)

        override val isFinished: Boolean
            get() = isFinished(progress, duration)

        val metadata: NotificationMetadata
            get() = NotificationMetadata(tvShowTitle, title, imageUrl ?: tvShowBannerUrl)

        override fun updatePlaybackTime(position: Long) {
            progress = position
        }

        // Matched by id like the other download rows; copies with fetched media stay the same episode.
        override fun equals(other: Any?) = other is Episode && other.id == id

        override fun hashCode() = id.hashCode()
    }
}
