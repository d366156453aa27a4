/*
 * A film with its details, its playback position and the stored state of its download. Progress
 * and duration are both in milliseconds, and the shared progressFraction and isFinished helpers
 * turn them into the card's progress fraction and the finished flag. So a movie counts as finished
 * from 95 % of its running time, and with a duration of 0 it has no fraction and never counts as
 * finished. Equality and hashing go by id only.
 */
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

class Movie(
    override val id: String = "",
    override val title: String = "",
    override val imageUrl: String? = null,
    override val bannerUrl: String? = null,
    override var isFavorite: Boolean = false,
    override val releaseYear: Int? = null,
    override val duration: Long = 0,
    override val imdbRating: Double? = null,
    override val imdbVotes: Int? = null,
    override val description: String? = null,
    override val creator: String? = null,
    override val writer: String? = null,
    override val director: String? = null,
    override val genres: String? = null,
    override val cast: String? = null,
    override val trailerUrl: String? = null,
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
) : Identifiable, CardViewable, MainDetailsHolder, AdditionalDetailsHolder, TrailerHolder,
    Downloadable, PlayableVod, Serializable {

    /**
     * Watched share of [duration] as a fraction, 0.25 for a quarter.
     */
    val progressPercentage: Float?
        get() = progressFraction(progress, duration)

    /**
     * The card bar uses that same fraction, null when duration is 0; for example, progress 30 000
     * of duration 120 000 gives 0.25.
     */
    override val playbackProgress: Float?
        get() = progressPercentage

    /**
     * True from 95 % on: with duration 6 000 000, progress 5 800 000 gives about 0.967 and counts.
     */
    override val isFinished: Boolean
        get() = isFinished(progress, duration)

    /**
     * Only sets progress in memory; nothing here persists it.
     */
    override fun updatePlaybackTime(position: Long) {
        progress = position
    }

    // The download lists match rows by id, so a refreshed copy replaces the row it updates.
    override fun equals(other: Any?) = other is Movie && other.id == id

    /**
     * Matches equals, so copies with the same id hash alike.
     */
    override fun hashCode() = id.hashCode()
}
