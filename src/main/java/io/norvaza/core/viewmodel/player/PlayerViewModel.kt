package io.norvaza.core.viewmodel.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException
import com.google.android.exoplayer2.upstream.HttpDataSource
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.error.PlayerErrorType
import io.norvaza.core.player.IExoPlayerController
import io.norvaza.core.player.PlayerManager
import io.norvaza.data.interfaces.playable.PlayableStream
import io.norvaza.data.interfaces.playable.PlayableVod
import javax.inject.Inject

/**
 * The ExoPlayer screens' side of the shared PlayerManager: plays their item, and reports the
 * player's state, errors and subtitles.
 */
class PlayerViewModel @Inject constructor(
    private val playerManager: PlayerManager,
    private val settingsRepository: SettingsRepository
) : ViewModel(), IExoPlayerController {

    /**
     * A hidden error (shouldShow false) is one the screen first tries to get over by itself, with a
     * fresh link; it is shown when it comes back before playback got ready again.
     */
    class Error(val playerErrorType: PlayerErrorType, val shouldShow: Boolean)

    /**
     * playbackState is one of Player.STATE_*.
     */
    class PlayerState(val playWhenReady: Boolean, val playbackState: Int)

    private val subtitlesData = MutableLiveData<List<String>>()
    private val playerErrorData = MutableLiveData<Error>()
    private val eventData = MutableLiveData<PlayerState>()
    private val currentSubtitlesIndexData = MutableLiveData<Int>()

    /**
     * Set by an error, cleared once playback is ready.
     */
    private var hasFailed = false

    private val listener = object : Player.Listener {
        @Deprecated("Deprecated in ExoPlayer")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) hasFailed = false
            eventData.value = PlayerState(playWhenReady, playbackState)
        }

        override fun onPlayerError(error: ExoPlaybackException) = postError(error)
    }

    init {
        playerManager.player.addListener(listener)
    }

    override fun onCleared() {
        playerManager.player.removeListener(listener)
    }

    fun getSubtitlesData(): LiveData<List<String>> = subtitlesData

    fun getPlayerErrorData(): LiveData<Error> = playerErrorData

    fun getEventData(): LiveData<PlayerState> = eventData

    fun getCurrentSubtitlesIndexData(): LiveData<Int> = currentSubtitlesIndexData

    override fun getPlayer(): Player = playerManager.player

    /**
     * A stream always starts at its live edge, so shouldReset changes nothing for it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun play(item: PlayableStream, shouldReset: Boolean) {
        playerManager.prepare(item)
        playerManager.resume()
        postSubtitles()
    }

    /**
     * With shouldReset (new media) from the item's saved position, else (a fresh link for the same
     * item) from where playback was.
     */
    fun play(item: PlayableVod, shouldReset: Boolean) {
        playerManager.prepare(item, shouldReset, settingsRepository.subtitlesLanguage)
        playerManager.resume()
        postSubtitles()
    }

    /**
     * Takes the item as the one playing without loading it, e.g. what the background service went
     * on playing, or a channel shown stopped; replay then plays it.
     */
    fun initPlayable(item: PlayableStream) = initItem(item)

    fun initPlayable(item: PlayableVod) = initItem(item)

    private fun initItem(item: Any) {
        playerManager.init(item, settingsRepository.subtitlesLanguage)
        postSubtitles()
    }

    /**
     * The item with the playback position, when it is the one playing.
     */
    fun <T : PlayableVod> saveProgress(item: T): T = item.apply {
        if (this == playerManager.playable) updatePlaybackTime(playerManager.currentPosition)
    }

    override fun resume() = playerManager.resume()

    override fun pause() = playerManager.pause()

    fun stop() = playerManager.stop()

    /**
     * Plays the current item again, as play does with shouldReset.
     */
    fun replay(shouldReset: Boolean) {
        when (val item = playerManager.playable) {
            is PlayableVod -> play(item, shouldReset)
            is PlayableStream -> play(item, shouldReset)
        }
    }

    /**
     * Reports again an error the player is still stuck in, e.g. one of the background service's,
     * to a screen that came back.
     */
    fun checkError() {
        playerManager.player.playerError?.let { postError(it) }
    }

    /**
     * True when a channel plays without its picture, no decoder here taking its video: VLC may.
     */
    fun checkVideoFormat(): Boolean = playerManager.isStreamVideoUnsupported()

    /**
     * In sp.
     */
    fun getSubtitlesSize(): Int = settingsRepository.subtitlesFontSize

    /**
     * In percent.
     */
    fun getSubtitleBgOpacity(): Int = settingsRepository.subtitlesBgOpacity

    override fun getSubtitles(): List<String> = playerManager.subtitles

    override fun getSubtitlesIndex(): Int = playerManager.subtitlesIndex

    override fun enableSubtitles(index: Int) {
        playerManager.enableSubtitles(index)
        currentSubtitlesIndexData.value = playerManager.subtitlesIndex
    }

    override fun disableSubtitles() {
        playerManager.disableSubtitles()
        currentSubtitlesIndexData.value = playerManager.subtitlesIndex
    }

    override fun rewind(mills: Long) = playerManager.rewind(mills)

    override fun forward(mills: Long) = playerManager.forward(mills)

    override fun seekTo(position: Long) = playerManager.seekTo(position)

    private fun postSubtitles() {
        // Once the screen is through with the new item: it hides the subtitles button until they come.
        subtitlesData.postValue(playerManager.subtitles)
        currentSubtitlesIndexData.value = playerManager.subtitlesIndex
    }

    private fun postError(error: ExoPlaybackException) {
        val type = playerErrorType(error)
        val isRecoverable = type == PlayerErrorType.SOURCE_ERROR || type == PlayerErrorType.REGION_ERROR
        playerErrorData.value = Error(type, !isRecoverable || hasFailed)
        hasFailed = true
    }

    internal companion object {

        /**
         * A stream the server refuses (403) is blocked in the user's region; a file no extractor
         * reads is in a container ExoPlayer doesn't play, AVI the common one.
         */
        fun playerErrorType(error: ExoPlaybackException): PlayerErrorType {
            if (generateSequence<Throwable>(error) { it.cause }.any { it is OutOfMemoryError }) {
                return PlayerErrorType.OOM_ERROR
            }
            return when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> when (val cause = error.sourceException) {
                    is UnrecognizedInputFormatException -> PlayerErrorType.AVI_ERROR
                    is HttpDataSource.InvalidResponseCodeException ->
                        if (cause.responseCode == 403) PlayerErrorType.REGION_ERROR else PlayerErrorType.SOURCE_ERROR
                    else -> PlayerErrorType.SOURCE_ERROR
                }
                ExoPlaybackException.TYPE_RENDERER -> PlayerErrorType.RENDERER_ERROR
                ExoPlaybackException.TYPE_REMOTE -> PlayerErrorType.REMOTE_ERROR
                else -> PlayerErrorType.UNEXPECTED_ERROR
            }
        }
    }
}
