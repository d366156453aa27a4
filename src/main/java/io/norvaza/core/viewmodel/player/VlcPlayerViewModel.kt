package io.norvaza.core.viewmodel.player

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.error.PlayerErrorType
import io.norvaza.core.player.managers.VlcPlayerManager
import io.norvaza.core.player.utils.SubtitleSourceUtils
import io.norvaza.data.interfaces.playable.PlayableStream
import io.norvaza.data.interfaces.playable.PlayableVod
import org.videolan.libvlc.MediaPlayer
import javax.inject.Inject

/**
 * The VLC screens' player: plays their item through its own VlcPlayerManager and reports the
 * player's events, errors and subtitles.
 */
class VlcPlayerViewModel @Inject constructor(
    context: Context,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * As PlayerViewModel.Error. VLC doesn't tell what went wrong: the first failure of a media is
     * taken for an outdated link (SOURCE_ERROR, hidden, which the screen reloads), a repeated one
     * before it played for UNEXPECTED_ERROR, shown.
     */
    class Error(val playerErrorType: PlayerErrorType, val shouldShow: Boolean)

    val vlcPlayerManager = VlcPlayerManager(context)

    private val subtitlesData = MutableLiveData<List<String>?>()
    private val errorData = MutableLiveData<Error>()
    private val eventData = MutableLiveData<MediaPlayer.Event?>()

    val subtitlesLiveData: LiveData<List<String>?> = subtitlesData
    val errorLiveData: LiveData<Error> = errorData
    val eventLiveData: LiveData<MediaPlayer.Event?> = eventData

    /**
     * True once the media played to its end, until the next play.
     */
    var hasEnded = false
        private set

    private var playable: Any? = null
    private var hasFailed = false
    private var lastTime = 0L

    init {
        vlcPlayerManager.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Playing -> {
                    hasFailed = false
                    subtitlesData.value = vlcPlayerManager.subtitles.takeIf { it.isNotEmpty() }
                }
                MediaPlayer.Event.TimeChanged -> lastTime = event.timeChanged
                MediaPlayer.Event.EndReached -> hasEnded = true
                MediaPlayer.Event.EncounteredError -> {
                    errorData.value = if (hasFailed) Error(PlayerErrorType.UNEXPECTED_ERROR, true)
                    else Error(PlayerErrorType.SOURCE_ERROR, false)
                    hasFailed = true
                }
            }
            eventData.value = event
        }
    }

    override fun onCleared() {
        vlcPlayerManager.setEventListener(null)
        vlcPlayerManager.release()
    }

    fun isStream(): Boolean = playable is PlayableStream

    fun play(item: PlayableStream) {
        start(item)
        vlcPlayerManager.play(item.mediaUrl.orEmpty())
    }

    /**
     * From the item's saved position (or the start once it is finished), with the subtitles chosen
     * for the title, else those in the settings' language.
     */
    fun play(item: PlayableVod) = play(item, if (item.isFinished) 0 else item.progress)

    private fun play(item: PlayableVod, startTime: Long) {
        start(item)
        val selected = SubtitleSourceUtils.defaultIndex(item, settingsRepository.subtitlesLanguage)
        vlcPlayerManager.play(item.mediaUrl.orEmpty(), item.subtitlesList, selected, startTime)
    }

    private fun start(item: Any) {
        playable = item
        hasEnded = false
        lastTime = 0
    }

    fun pause() = vlcPlayerManager.pause()

    fun resume() = vlcPlayerManager.resume()

    /**
     * Plays the current item again: with shouldReset as play does, else from where it was.
     */
    fun replay(shouldReset: Boolean) {
        when (val item = playable) {
            is PlayableVod -> if (shouldReset) play(item) else play(item, lastTime)
            is PlayableStream -> play(item)
        }
    }

    /**
     * The item with the playback position, when it is the one playing.
     */
    fun <T : PlayableVod> saveProgress(item: T): T = item.apply {
        if (this == playable) updatePlaybackTime(lastTime)
    }

    /**
     * The subtitle tracks, "off" first.
     */
    val subtitles: List<String>
        get() = vlcPlayerManager.subtitles

    val subtitlesIndex: Int
        get() = vlcPlayerManager.subtitlesIndex

    fun disableSubtitles() = vlcPlayerManager.setSubtitles(0)

    /**
     * index counts in [subtitles], "off" included.
     */
    fun enableSubtitles(index: Int) = vlcPlayerManager.setSubtitles(index)
}
