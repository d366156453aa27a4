package io.norvaza.core.player.managers

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The one ExoPlayer of the app: the player screens and the background services hand it on, so
 * playback goes on when the screen is left.
 */
@Singleton
class ExoPlayerManager @Inject constructor(val player: SimpleExoPlayer) {

    val currentPosition: Long
        get() = player.currentPosition

    /**
     * Loads the source from startPosition (ms), or from its default position when null: the start,
     * or the live edge of a stream.
     */
    fun prepare(source: MediaSource, startPosition: Long?) {
        if (startPosition == null) player.setMediaSource(source) else player.setMediaSource(source, startPosition)
        player.prepare()
    }

    fun resume() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    /**
     * With reset, the media is dropped too, so nothing is left to show or resume.
     */
    @Suppress("DEPRECATION")
    fun stop(reset: Boolean) = player.stop(reset)

    fun seekTo(position: Long) {
        val duration = player.duration
        player.seekTo(if (duration == C.TIME_UNSET) position.coerceAtLeast(0) else position.coerceIn(0, duration))
    }

    fun rewind(mills: Long) = seekTo(player.currentPosition - mills)

    fun forward(mills: Long) = seekTo(player.currentPosition + mills)

    /**
     * True when the media has video tracks and no decoder here can play any of them, so only the
     * sound would come out.
     */
    fun isVideoUnsupported(): Boolean {
        val tracks = (player.trackSelector as? MappingTrackSelector)?.currentMappedTrackInfo ?: return false
        return tracks.getTypeSupport(C.TRACK_TYPE_VIDEO) ==
            MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
    }
}
