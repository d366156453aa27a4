package io.norvaza.core.player.managers

import android.content.Context
import android.net.Uri
import io.norvaza.data.entity.Subtitles
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout

/**
 * libVLC's player for the VLC screens: VlcPlayerViewModel plays through it, the screen gives it its
 * surfaces (vlcVout) and its controls (VlcControllerViewHolder) pause, seek and replay through it.
 */
class VlcPlayerManager(context: Context) {

    private val libVLC = LibVLC(context, listOf("--network-caching=$CACHING_MS"))
    private val mediaPlayer = MediaPlayer(libVLC)

    val vlcVout: IVLCVout
        get() = mediaPlayer.vlcVout

    val isPlaying: Boolean
        get() = mediaPlayer.isPlaying

    /**
     * Played ms.
     */
    val time: Long
        get() = mediaPlayer.time

    /**
     * ms; 0 while unknown, as for a live stream.
     */
    val length: Long
        get() = mediaPlayer.length

    /**
     * The subtitle tracks as VLC names them, "off" first; empty when the media has none.
     */
    val subtitles: List<String>
        get() = mediaPlayer.spuTracks?.map { it.name }.orEmpty()

    /**
     * The shown track's place in [subtitles], 0 ("off") when none shows.
     */
    val subtitlesIndex: Int
        get() = mediaPlayer.spuTracks?.indexOfFirst { it.id == mediaPlayer.spuTrack }?.coerceAtLeast(0) ?: 0

    fun setEventListener(listener: MediaPlayer.EventListener?) = mediaPlayer.setEventListener(listener)

    /**
     * Plays the URL from startTime (ms) with its subtitle files, showing the one at [selected].
     */
    fun play(url: String, subtitles: List<Subtitles> = emptyList(), selected: Int = -1, startTime: Long = 0) {
        mediaPlayer.media = Media(libVLC, Uri.parse(url)).apply {
            setHWDecoderEnabled(true, false)
            addOption(":network-caching=$CACHING_MS")
        }
        subtitles.forEachIndexed { index, it ->
            mediaPlayer.addSlave(Media.Slave.Type.Subtitle, Uri.parse(it.url.orEmpty()), index == selected)
        }
        mediaPlayer.play()
        if (startTime > 0) mediaPlayer.time = startTime
    }

    fun resume() = mediaPlayer.play()

    fun pause() = mediaPlayer.pause()

    fun stop() = mediaPlayer.stop()

    fun seekTo(time: Long) {
        mediaPlayer.time = time
    }

    /**
     * "16:9", "4:3" or the screen's "width:height"; the picture fills the window in that ratio.
     */
    fun setAspectRatio(aspectRatio: String) {
        mediaPlayer.scale = 0f
        mediaPlayer.aspectRatio = aspectRatio
    }

    /**
     * Shows the track at [index] of [subtitles]; 0 hides them.
     */
    fun setSubtitles(index: Int) {
        mediaPlayer.spuTracks?.getOrNull(index)?.let { mediaPlayer.spuTrack = it.id }
    }

    fun release() {
        mediaPlayer.release()
        libVLC.release()
    }

    private companion object {
        const val CACHING_MS = 1500
    }
}
