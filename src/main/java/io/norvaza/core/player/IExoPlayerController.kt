package io.norvaza.core.player

import com.google.android.exoplayer2.Player

/**
 * What a player screen drives, whether the video plays here (PlayerViewModel) or on a cast device
 * (the app's CastPlayerManager). The subtitles index counts the rows of the subtitles dialog, where
 * row 0 is "off" and track i is row i + 1; enableSubtitles takes the track.
 */
interface IExoPlayerController {
    fun getSubtitles(): List<String>
    fun getSubtitlesIndex(): Int
    fun getPlayer(): Player
    fun enableSubtitles(index: Int)
    fun disableSubtitles()
    fun resume()
    fun pause()
    fun rewind(mills: Long)
    fun forward(mills: Long)
    fun seekTo(position: Long)
}
