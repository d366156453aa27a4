package io.norvaza.core.player.utils

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.util.MimeTypes
import io.norvaza.data.entity.Subtitles
import io.norvaza.data.interfaces.playable.PlayableVod
import java.util.Locale
import javax.inject.Inject

/**
 * Makes a source per subtitle file of a title, played beside the video.
 */
class SubtitleSourceUtils @Inject constructor(private val factory: SingleSampleMediaSource.Factory) {

    /**
     * The track at index [selected] is flagged as the default one, so it shows as soon as the
     * media plays. A file that can't be loaded only leaves its track empty.
     */
    fun create(subtitles: List<Subtitles>, selected: Int): List<MediaSource> =
        subtitles.mapIndexed { index, subtitle ->
            val url = subtitle.url.orEmpty()
            val flags = if (index == selected) C.SELECTION_FLAG_DEFAULT else 0
            factory.setTrackId(trackId(index)).setTreatLoadErrorsAsEndOfStream(true).createMediaSource(
                MediaItem.Subtitle(Uri.parse(url), mimeType(url), null, flags, 0, subtitle.language),
                C.TIME_UNSET
            )
        }

    companion object {

        fun trackId(index: Int) = "subtitles:$index"

        /**
         * The subtitles a title starts with, as a track index, -1 for none: the ones last chosen for
         * the title, found by name (row 0 of the dialog was "off"), else the ones in the language
         * chosen in the settings ("English", or a code such as "en").
         */
        fun defaultIndex(item: PlayableVod, language: String?): Int {
            val names = item.subtitlesList.map { it.language.orEmpty() }
            item.defaultSubtitles?.let { return if (it.index == 0) -1 else names.indexOf(it.name) }
            if (language.isNullOrEmpty()) return -1
            return names.indexOfFirst {
                it.equals(language, true) || Locale(it).getDisplayLanguage(Locale.ENGLISH).equals(language, true)
            }
        }

        private fun mimeType(url: String): String =
            when (Uri.parse(url).lastPathSegment.orEmpty().substringAfterLast('.', "").lowercase(Locale.ROOT)) {
                "vtt" -> MimeTypes.TEXT_VTT
                "ttml", "dfxp", "xml" -> MimeTypes.APPLICATION_TTML
                "ssa", "ass" -> MimeTypes.TEXT_SSA
                else -> MimeTypes.APPLICATION_SUBRIP
            }
    }
}
