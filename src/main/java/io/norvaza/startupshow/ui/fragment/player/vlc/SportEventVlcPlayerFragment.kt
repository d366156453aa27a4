/*
 * Plays a sport event in VLC. The event given to create, or the one restored from saved state,
 * plays as soon as the view models are set up. Any event that MediaSportEventViewModel delivers
 * later, after updateLink asks for it, replaces the current one and plays again. Each onSportEvent
 * call sets the title and rebinds onPause, so the saved position belongs to the event now playing.
 */
package io.norvaza.startupshow.ui.fragment.player.vlc

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.viewmodel.media.MediaSportEventViewModel
import io.norvaza.core.viewmodel.update.history.SaveHistorySportEventViewModel
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.widget.SideIconText

/**
 * A sport event in VLC, as SportEventVideoPlayerFragment plays it in ExoPlayer: no subtitles and no
 * episodes; the position is saved on pause.
 */
class SportEventVlcPlayerFragment : AbsVLCPlayerFragment() {

    companion object {
        private const val SPORT_EVENT_DATA_KEY = "SPORT_EVENT_DATA_KEY"

        fun create(sportEvent: SportEvent): SportEventVlcPlayerFragment =
            SportEventVlcPlayerFragment().apply { this.sportEvent = sportEvent }
    }

    override val hasControl = true

    /**
     * create sets it on a fresh start, saved state sets it after recreation, and it is replaced
     * with each event that arrives.
     */
    private var sportEvent: SportEvent? = null

    private val mediaViewModel: MediaSportEventViewModel by viewModels { appViewModelFactory }
    private val historyViewModel: SaveHistorySportEventViewModel by viewModels { appViewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState?.getSerializable(SPORT_EVENT_DATA_KEY) as? SportEvent)?.let { sportEvent = it }
    }

    override fun initViewModels() {
        super.initViewModels()
        mediaViewModel.itemLiveData.handle(this, { onSportEvent(it) })
        // The known event plays at once; without one, nothing plays until the view model delivers
        // one.
        sportEvent?.let { onSportEvent(it) }
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<SideIconText>(R.id.episodes_icon_text).visibility = View.GONE
        requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).visibility = View.GONE
        // INVISIBLE, unlike GONE, keeps the subtitles view's space in the layout.
        requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility = View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the latest event, including one the view model delivered, so that event is what
        // plays after recreation.
        outState.putSerializable(SPORT_EVENT_DATA_KEY, sportEvent)
    }

    override fun updateLink() {
        // Does nothing while no event is known.
        sportEvent?.let { mediaViewModel.updateMedia(it) }
    }

    private fun onSportEvent(sportEvent: SportEvent) {
        this.sportEvent = sportEvent
        playWithPermission { playerViewModel.play(sportEvent) }
        requireView().findViewById<TextView>(R.id.title_text).text = sportEvent.title
        // Reassigned on every event so the history save uses the event now playing.
        onPause = { historyViewModel.saveHistory(playerViewModel.saveProgress(sportEvent)) }
    }
}
