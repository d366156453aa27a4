/*
 * Plays one sport event in the shared player screen, locally or on a Cast device. The event is set
 * by create, kept across recreation through onSaveInstanceState and onCreate, and replaced by each
 * value from mediaViewModel. Each such value runs onSportEvent, which starts playback and rebinds
 * the title, seek distance and pause and end callbacks. When the event lacks a media URL,
 * updateLink asks mediaViewModel for it, and the reply comes back through the same handler.
 */
package io.norvaza.startupshow.ui.fragment.player.exo

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.isTrue
import io.norvaza.core.viewmodel.media.MediaSportEventViewModel
import io.norvaza.core.viewmodel.update.history.SaveHistorySportEventViewModel
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.player.SportEventExoPlayerService
import io.norvaza.startupshow.ui.widget.SideIconText

class SportEventVideoPlayerFragment : AbsVideoPlayerFragment() {

    companion object {

        private const val SPORT_EVENT_DATA_KEY = "SPORT_EVENT_DATA_KEY"

        fun create(sportEvent: SportEvent): SportEventVideoPlayerFragment = SportEventVideoPlayerFragment().apply {
            // Set on the field, not in arguments, so after recreation the event comes only from
            // the saved-state bundle.
            this.sportEvent = sportEvent
        }
    }

    private var sportEvent: SportEvent? = null

    private val mediaViewModel: MediaSportEventViewModel by viewModels { appViewModelFactory }
    private val historyViewModel: SaveHistorySportEventViewModel by viewModels { appViewModelFactory }

    override val serviceCaller: SportEventExoPlayerService.Companion get() = SportEventExoPlayerService.Companion

    /**
     * A null event is stored as null under the service key.
     */
    override val serviceData: Bundle get() {
        val data = Bundle()
        data.putSerializable(SportEventExoPlayerService.SPORTEVENT_KEY, sportEvent)
        return data
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState?.getSerializable(SPORT_EVENT_DATA_KEY) as? SportEvent)?.let {
            sportEvent = it
        }
    }

    override fun initViewModels() {
        super.initViewModels()

        mediaViewModel.itemLiveData.handle(this, { onSportEvent(it) })

        // Starts playback with the event given at creation; later itemLiveData updates run
        // onSportEvent again. An event without its link waits for the link, asked for at once.
        sportEvent?.let { onSportEvent(it, shouldPlay = it.mediaUrl != null) }
        if (sportEvent?.mediaUrl == null) updateLink()
    }

    override fun initViews() {
        super.initViews()

        // The episode controls are removed, while subtitles uses INVISIBLE and so keeps its layout
        // space.
        requireView().findViewById<SideIconText>(R.id.episodes_icon_text).visibility = View.GONE
        requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).visibility = View.GONE
        requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility = View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable(SPORT_EVENT_DATA_KEY, sportEvent)
    }

    override fun updateLink() {
        // Does nothing while no event is set.
        sportEvent?.also { mediaViewModel.updateMedia(it) }
    }

    override val castData: MediaQueueItem get() {
        val metaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metaData.putString("TYPE", "SPORTEVENT")
        // Missing title, image or URL fall back to empty strings, so the builders always get a
        // value.
        metaData.putString(MediaMetadata.KEY_TITLE, sportEvent?.title ?: "")
        metaData.addImage(WebImage(Uri.parse(sportEvent?.imageUrl ?: "")))

        val mediaInfo = MediaInfo.Builder(sportEvent?.mediaUrl ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/x-unknown")
            .setMetadata(metaData)
            .build()

        return MediaQueueItem.Builder(mediaInfo).build()
    }

    /**
     * shouldPlay defaults to true, so every itemLiveData update starts playback.
     */
    private fun onSportEvent(sportEvent: SportEvent, shouldPlay: Boolean = true) {
        this.sportEvent = sportEvent
        if (shouldPlay) {
            if (castPlayerManager?.isCasting.isTrue()) {
                // A finished event restarts from 0; otherwise casting resumes at the stored
                // progress.
                castPlayerManager?.prepare(castData, if (sportEvent.isFinished) 0 else sportEvent.progress)
            } else {
                playWithPermission {
                    playerViewModel.play(sportEvent, shouldReset = shouldReset)
                }
            }
        } else {
            // Without a link the player is only given the event and does not start.
            playerViewModel.initPlayable(sportEvent)
        }
        requireView().findViewById<TextView>(R.id.title_text).text = sportEvent.title
        seekDistance = resources.getInteger(R.integer.sportevent_seek_distance).toLong()

        // The lambda captures this call's event, and each new event replaces it, so history saves
        // the event that is playing.
        onPause = {
            historyViewModel.saveHistory(playerViewModel.saveProgress(sportEvent))
        }
        // When playback ends, the player shows the replay icon.
        onEnded = ::setReplayIcon
    }
}
