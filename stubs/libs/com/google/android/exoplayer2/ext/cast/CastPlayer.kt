// Stand-in for ExoPlayer's extension-cast (com.google.android.exoplayer2.ext.cast), which no registry
// serves at any version: written from the app's callers. CastPlayer hands on to the cast framework:
// it follows the current CastSession and plays through its RemoteMediaClient, which loads
// MediaQueueItems on the receiver; state, position and duration come from the receiver's status.
package com.google.android.exoplayer2.ext.cast

import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import com.google.android.exoplayer2.BasePlayer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.device.DeviceInfo
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.SinglePeriodTimeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.ExoFlags
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.util.concurrent.CopyOnWriteArraySet

class CastPlayer(private val castContext: CastContext) : BasePlayer() {

    private val listeners = CopyOnWriteArraySet<Player.EventListener>()
    private var sessionAvailabilityListener: SessionAvailabilityListener? = null
    private var remoteMediaClient: RemoteMediaClient? = null

    private var playWhenReady = false
    private var playbackState = Player.STATE_IDLE
    private var timeline: Timeline = Timeline.EMPTY
    private var contentId: String? = null
    private var duration = C.TIME_UNSET

    private val statusCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() = updateState()
        override fun onMetadataUpdated() = updateState()
    }

    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) = setRemoteMediaClient(session.remoteMediaClient)
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = setRemoteMediaClient(session.remoteMediaClient)
        override fun onSessionEnded(session: CastSession, error: Int) = setRemoteMediaClient(null)
        override fun onSessionSuspended(session: CastSession, reason: Int) = setRemoteMediaClient(null)
        override fun onSessionStarting(session: CastSession) = Unit
        override fun onSessionStartFailed(session: CastSession, error: Int) = Unit
        override fun onSessionEnding(session: CastSession) = Unit
        override fun onSessionResuming(session: CastSession, sessionId: String) = Unit
        override fun onSessionResumeFailed(session: CastSession, error: Int) = Unit
    }

    init {
        castContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
        setRemoteMediaClient(castContext.sessionManager.currentCastSession?.remoteMediaClient)
    }

    /** True while a cast session is connected. */
    val isCastSessionAvailable: Boolean
        get() = remoteMediaClient != null

    fun setSessionAvailabilityListener(listener: SessionAvailabilityListener?) {
        sessionAvailabilityListener = listener
    }

    /** Loads item on the receiver from positionMs; null when no session is connected. */
    fun loadItem(item: MediaQueueItem, positionMs: Long) =
        remoteMediaClient?.queueLoad(arrayOf(item), 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, positionMs, null)

    private fun setRemoteMediaClient(client: RemoteMediaClient?) {
        if (client == remoteMediaClient) return
        remoteMediaClient?.unregisterCallback(statusCallback)
        remoteMediaClient = client
        client?.registerCallback(statusCallback)
        if (client != null) sessionAvailabilityListener?.onCastSessionAvailable()
        else sessionAvailabilityListener?.onCastSessionUnavailable()
        updateState()
    }

    /** Reads the receiver's status and tells the listeners what changed. */
    private fun updateState() {
        val client = remoteMediaClient
        val status = client?.mediaStatus
        val newPlayWhenReady = when (status?.playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> true
            MediaStatus.PLAYER_STATE_PAUSED -> false
            else -> playWhenReady
        }
        val newState = when (status?.playerState) {
            MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_PAUSED -> Player.STATE_READY
            MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> Player.STATE_BUFFERING
            MediaStatus.PLAYER_STATE_IDLE ->
                if (status.idleReason == MediaStatus.IDLE_REASON_FINISHED) Player.STATE_ENDED else Player.STATE_IDLE
            else -> Player.STATE_IDLE
        }
        val media = client?.mediaInfo
        val newDuration = client?.streamDuration?.takeIf { media != null && it >= 0 } ?: C.TIME_UNSET
        val events = ExoFlags.Builder()
        if (media?.contentId != contentId || newDuration != duration) {
            contentId = media?.contentId
            duration = newDuration
            val live = media?.streamType == MediaInfo.STREAM_TYPE_LIVE
            timeline = media?.let {
                SinglePeriodTimeline(C.msToUs(newDuration), !live, false, live, null, MediaItem.fromUri(it.contentId))
            } ?: Timeline.EMPTY
            events.add(Player.EVENT_TIMELINE_CHANGED)
            listeners.forEach { it.onTimelineChanged(timeline, Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) }
        }
        val wasPlaying = isPlaying
        if (newPlayWhenReady != playWhenReady || newState != playbackState) {
            val playWhenReadyChanged = newPlayWhenReady != playWhenReady
            val stateChanged = newState != playbackState
            playWhenReady = newPlayWhenReady
            playbackState = newState
            listeners.forEach { it.onPlayerStateChanged(playWhenReady, playbackState) }
            if (playWhenReadyChanged) {
                events.add(Player.EVENT_PLAY_WHEN_READY_CHANGED)
                listeners.forEach { it.onPlayWhenReadyChanged(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE) }
            }
            if (stateChanged) {
                events.add(Player.EVENT_PLAYBACK_STATE_CHANGED)
                listeners.forEach { it.onPlaybackStateChanged(playbackState) }
            }
        }
        if (isPlaying != wasPlaying) {
            events.add(Player.EVENT_IS_PLAYING_CHANGED)
            listeners.forEach { it.onIsPlayingChanged(isPlaying) }
        }
        val flags = events.build()
        if (flags.size() > 0) listeners.forEach { it.onEvents(this, Player.Events(flags)) }
    }

    override fun getApplicationLooper(): Looper = Looper.getMainLooper()

    override fun addListener(listener: Player.EventListener) {
        listeners.add(listener)
    }

    override fun addListener(listener: Player.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: Player.EventListener) {
        listeners.remove(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        listeners.remove(listener)
    }

    // The queue on the receiver is set by loadItem only.
    override fun setMediaItems(mediaItems: List<MediaItem>, resetPosition: Boolean) = unsupported()
    override fun setMediaItems(mediaItems: List<MediaItem>, startWindowIndex: Int, startPositionMs: Long) = unsupported()
    override fun addMediaItems(index: Int, mediaItems: List<MediaItem>) = unsupported()
    override fun moveMediaItems(fromIndex: Int, toIndex: Int, newIndex: Int) = unsupported()
    override fun removeMediaItems(fromIndex: Int, toIndex: Int) = unsupported()

    /**
     * The calls that set, add, move or remove media items throw in this stub. ExoPlayer's
     * CastPlayer instead converts the MediaItems and changes the receiver's queue.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException("CastPlayer plays what loadItem loads")

    override fun getAvailableCommands(): Player.Commands = getAvailableCommands(
        Player.Commands.Builder().addAll(
            Player.COMMAND_PLAY_PAUSE, Player.COMMAND_PREPARE_STOP, Player.COMMAND_SEEK_TO_DEFAULT_POSITION,
            Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_CURRENT_MEDIA_ITEM
        ).build()
    )

    /** The receiver prepares what loadItem loads. */
    override fun prepare() = Unit

    override fun getPlaybackState() = playbackState

    override fun getPlaybackSuppressionReason() = Player.PLAYBACK_SUPPRESSION_REASON_NONE

    override fun getPlayerError(): ExoPlaybackException? = null

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        val client = remoteMediaClient ?: return
        if (playWhenReady) client.play() else client.pause()
        if (playWhenReady != this.playWhenReady) {
            this.playWhenReady = playWhenReady
            listeners.forEach {
                it.onPlayerStateChanged(playWhenReady, playbackState)
                it.onPlayWhenReadyChanged(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                it.onEvents(this, Player.Events(ExoFlags.Builder().add(Player.EVENT_PLAY_WHEN_READY_CHANGED).build()))
            }
        }
    }

    override fun getPlayWhenReady() = playWhenReady

    /**
     * The repeat mode is ignored here and always reads as off. ExoPlayer's CastPlayer instead
     * sends it to the receiver's queue.
     */
    override fun setRepeatMode(repeatMode: Int) = Unit

    override fun getRepeatMode() = Player.REPEAT_MODE_OFF

    override fun setShuffleModeEnabled(shuffleModeEnabled: Boolean) = Unit

    override fun getShuffleModeEnabled() = false

    override fun isLoading() = false

    /**
     * windowIndex is ignored in this stub. ExoPlayer's CastPlayer jumps to that queue item when it
     * is not the current one.
     */
    override fun seekTo(windowIndex: Int, positionMs: Long) {
        remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(positionMs.coerceAtLeast(0)).build())
    }

    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) = Unit

    override fun getPlaybackParameters(): PlaybackParameters = PlaybackParameters.DEFAULT

    override fun stop(reset: Boolean) {
        remoteMediaClient?.stop()
    }

    override fun release() {
        castContext.sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
        remoteMediaClient?.unregisterCallback(statusCallback)
        remoteMediaClient = null
        listeners.clear()
    }

    /**
     * No tracks are ever reported here. ExoPlayer's CastPlayer builds track groups from the tracks
     * of the receiver's MediaInfo.
     */
    override fun getCurrentTrackGroups(): TrackGroupArray = TrackGroupArray.EMPTY

    override fun getCurrentTrackSelections() = TrackSelectionArray()

    override fun getCurrentStaticMetadata(): List<Metadata> = emptyList()

    override fun getMediaMetadata(): MediaMetadata = MediaMetadata.EMPTY

    override fun getCurrentTimeline() = timeline

    override fun getCurrentPeriodIndex() = 0

    override fun getCurrentWindowIndex() = 0

    override fun getDuration() = duration

    override fun getCurrentPosition() = remoteMediaClient?.takeIf { contentId != null }?.approximateStreamPosition ?: 0L

    override fun getBufferedPosition() = currentPosition

    override fun getTotalBufferedDuration() = 0L

    override fun isPlayingAd() = false

    override fun getCurrentAdGroupIndex() = C.INDEX_UNSET

    override fun getCurrentAdIndexInAdGroup() = C.INDEX_UNSET

    override fun getContentPosition() = currentPosition

    override fun getContentBufferedPosition() = bufferedPosition

    // Sound, video and text are the receiver's: nothing of them is played on this device.
    override fun getAudioAttributes(): AudioAttributes = AudioAttributes.DEFAULT
    override fun setVolume(audioVolume: Float) = Unit
    override fun getVolume() = 1f
    override fun clearVideoSurface() = Unit
    override fun clearVideoSurface(surface: Surface?) = Unit
    override fun setVideoSurface(surface: Surface?) = Unit
    override fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) = Unit
    override fun clearVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) = Unit
    override fun setVideoSurfaceView(surfaceView: SurfaceView?) = Unit
    override fun clearVideoSurfaceView(surfaceView: SurfaceView?) = Unit
    override fun setVideoTextureView(textureView: TextureView?) = Unit
    override fun clearVideoTextureView(textureView: TextureView?) = Unit
    override fun getVideoSize(): VideoSize = VideoSize.UNKNOWN
    override fun getCurrentCues(): List<Cue> = emptyList()
    override fun getDeviceInfo(): DeviceInfo = DeviceInfo.UNKNOWN
    override fun getDeviceVolume() = 0
    override fun isDeviceMuted() = false
    override fun setDeviceVolume(volume: Int) = Unit
    override fun increaseDeviceVolume() = Unit
    override fun decreaseDeviceVolume() = Unit
    override fun setDeviceMuted(muted: Boolean) = Unit
}
