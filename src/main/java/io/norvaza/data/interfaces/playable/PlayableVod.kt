package io.norvaza.data.interfaces.playable

import io.norvaza.data.entity.Subtitles
import io.norvaza.data.entity.SubtitlesIdentity
import io.norvaza.data.enumes.MediaType

/**
 * A video on demand: played from its URL and resumed at the saved position.
 */
interface PlayableVod {
    val mediaUrl: String?
    val mediaType: MediaType

    /**
     * Saved playback position in milliseconds.
     */
    val progress: Long

    /**
     * True once the position is close enough to the end; a finished item plays from the start.
     */
    val isFinished: Boolean

    val subtitlesList: List<Subtitles>
        get() = emptyList()

    /**
     * The subtitles the user chose last for this title, applied when playback starts.
     */
    val defaultSubtitles: SubtitlesIdentity?
        get() = null

    fun updatePlaybackTime(position: Long)
}
