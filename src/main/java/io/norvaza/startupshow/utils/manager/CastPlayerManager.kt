package io.norvaza.startupshow.utils.manager

import android.content.Context
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.norvaza.core.player.IExoPlayerController
import io.norvaza.core.utils.CrashlyticsUtils
import timber.log.Timber

/**
 * Singleton around a CastPlayer. Subtitle tracks on the receiver are addressed by the id
 * SUBTITLES_ID plus the subtitle index.
 */
class CastPlayerManager private constructor(private val castContext: CastContext) : IExoPlayerController {

    companion object {
        const val KEY_TYPE = "TYPE"
        const val KEY_SERIES_TITLE = "SERIES_TITLE"
        const val KEY_SEASON_NUMBER = "SEASON_NUMBER"
        const val KEY_EPISODE_NUMBER = "EPISODE_NUMBER"

        const val CODE_LIVETV = "LIVETV"
        const val CODE_MOVIE = "MOVIE"
        const val CODE_TVSHOW = "TVSHOW"
        const val CODE_SPORT_EVENT = "SPORTEVENT"

        const val SUBTITLES_ID = 100

        private var instance: CastPlayerManager? = null
        /**
         * When the shared CastContext cannot be obtained, this returns null and logs and reports
         * the failure. Nothing is cached, so the next call tries again.
         */
        fun getInstance(context: Context) = if (instance == null) {
            try {
                val castContext = CastContext.getSharedInstance(context)
                instance = CastPlayerManager(castContext)
                instance
            } catch (e: Exception) {
                Timber.e(e)
                CrashlyticsUtils.logException(e)
                null
            }
        } else instance
    }

    private val player: CastPlayer = CastPlayer(castContext)

    private var currentSubtitlesIndex = 0

    fun setSessionListener(sessionListener: SessionAvailabilityListener?) =
        player.setSessionAvailabilityListener(sessionListener)

    /**
     * Negative start positions are clamped to 0.
     */
    fun prepare(data: MediaQueueItem, position:Long) = player.loadItem(data, Math.max(0,position))

    val isCasting get() = player.isCastSessionAvailable

    /**
     * This is null whenever there is no current cast session, which makes the subtitle calls below
     * no-ops.
     */
    private fun getRMC(): RemoteMediaClient? = castContext.sessionManager?.currentCastSession?.remoteMediaClient

    fun getMetadata(): MediaMetadata? = getRMC()?.currentItem?.media?.metadata

    fun getMediaTracks(): List<MediaTrack>? = getRMC()?.currentItem?.media?.mediaTracks

    override fun getSubtitles(): List<String> = emptyList()

    override fun getSubtitlesIndex(): Int = currentSubtitlesIndex

    override fun getPlayer(): Player = player

    /**
     * The track id is SUBTITLES_ID + index, so index 2 activates track 102. The stored index is
     * shifted by one, so 0 keeps meaning "off", as disableSubtitles sets it.
     */
    override fun enableSubtitles(index: Int) {
        getRMC()?.apply {
            setActiveMediaTracks(longArrayOf((SUBTITLES_ID+index).toLong()))
            currentSubtitlesIndex = index+1
        }
    }

    override fun disableSubtitles() {
        getRMC()?.apply {
            // An empty id array leaves no active tracks on the receiver.
            setActiveMediaTracks(longArrayOf())
            currentSubtitlesIndex = 0
        }
    }

    override fun resume() {
        player.playWhenReady = true
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun rewind(mills: Long) {
        player.seekTo(player.currentPosition - mills)
    }

    override fun forward(mills: Long) {
        player.seekTo(player.currentPosition + mills)
    }

    override fun seekTo(position: Long) {
        player.seekTo(position)
    }
}
