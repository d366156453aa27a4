package io.norvaza.core.player.utils

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.util.Util
import io.norvaza.data.enumes.MediaType
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Makes the player's source for a media URL: HLS or a progressive file (MP4, TS...).
 */
@Singleton
class MediaSourceUtils @Inject constructor(
    private val progressiveFactory: ProgressiveMediaSource.Factory,
    private val hlsFactory: HlsMediaSource.Factory
) {

    /**
     * The service names the kind of most VOD; when it doesn't (UNKNOWN, and every playlist channel),
     * the URL tells it, an .m3u8 path being HLS.
     */
    fun create(url: String, mediaType: MediaType = MediaType.UNKNOWN): MediaSource {
        val uri = Uri.parse(url)
        val isHls = when (mediaType) {
            MediaType.HLS -> true
            MediaType.PROGRESSIVE -> false
            MediaType.UNKNOWN -> Util.inferContentType(uri) == C.TYPE_HLS
        }
        val item = MediaItem.fromUri(uri)
        return if (isHls) hlsFactory.createMediaSource(item) else progressiveFactory.createMediaSource(item)
    }
}
