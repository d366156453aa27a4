/*
 * Plays a TV show's episodes in VLC and moves from one episode to the next. It starts from the
 * show and coordinates handed to create, and those two survive recreation through the saved-state
 * bundle. onEpisode is the single entry point for an episode: initViewModels calls it once for the
 * stored coordinates, and again for each value of mediaViewModel's itemLiveData. Within onEpisode
 * it plays the episode, sets the titles, and rewires onEnded, onPause and the buttons around that
 * episode.
 */
package io.norvaza.startupshow.ui.fragment.player.vlc

import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.enableTranslucency
import io.norvaza.core.viewmodel.media.MediaTvShowViewModel
import io.norvaza.core.viewmodel.update.history.SaveHistoryTvShowEpisodeViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.objects.Alert
import io.norvaza.startupshow.utils.objects.showContinueWatchingDialog

/**
 * An episode in VLC, as TvShowVideoPlayerFragment plays it in ExoPlayer: next episode, the episodes
 * list, going on at the end with the "continue watching?" question after a run of episodes.
 */
class TvShowVlcPlayerFragment : AbsVLCPlayerFragment() {

    companion object {
        private const val TVSHOW_DATA_KEY = "TVSHOW_DATA_KEY"
        private const val COORDINATES_DATA_KEY = "COORDINATES_DATA_KEY"

        fun create(tvShow: TvShow, coordinates: TvShow.Coordinates): TvShowVlcPlayerFragment =
            TvShowVlcPlayerFragment().apply {
                this.tvShow = tvShow
                episodeCoordinates = coordinates
            }
    }

    override val hasControl = true

    private var tvShow: TvShow? = null
    private var episode: TvShow.Episode? = null
    /**
     * Season and episode 0, 0 is used only when neither create nor the saved bundle has set the
     * coordinates.
     */
    private var episodeCoordinates = TvShow.Coordinates(0, 0)

    private val mediaViewModel: MediaTvShowViewModel by viewModels { appViewModelFactory }
    private val historyViewModel: SaveHistoryTvShowEpisodeViewModel by viewModels { appViewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState?.getSerializable(TVSHOW_DATA_KEY) as? TvShow)?.let { tvShow = it }
        (savedInstanceState?.getSerializable(COORDINATES_DATA_KEY) as? TvShow.Coordinates)?.let { episodeCoordinates = it }
    }

    override fun initViewModels() {
        super.initViewModels()
        mediaViewModel.itemLiveData.handle(this, { onEpisode(it) })
        // The first episode comes straight from the show already held in memory, without waiting
        // for itemLiveData.
        tvShow?.episodeAt(episodeCoordinates)?.let { onEpisode(it) }
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<SideIconText>(R.id.episodes_icon_text).isVisible = true
        // A subtitle choice becomes the show's default and is saved with the show.
        onSubtitlesChosen = {
            tvShow?.updateDefaultSubtitles(it)
            tvShow?.let { show -> mediaViewModel.save(show) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(TVSHOW_DATA_KEY, tvShow)
        outState.putSerializable(COORDINATES_DATA_KEY, episodeCoordinates)
    }

    override fun updateLink() {
        // Only episodes that are not downloaded get their media refreshed.
        episode?.let { if (!it.isDownloaded) mediaViewModel.updateMedia(it) }
    }

    private fun onEpisode(episode: TvShow.Episode) {
        this.episode = episode
        episodeCoordinates = episode.coordinates
        // Counts downloaded episodes played in a row, and any streamed episode resets the count. A
        // run of downloaded episodes reaching EPISODES_WITHOUT_PAUSE_COUNT keeps the pause
        // question away.
        if (episode.isDownloaded) downloadedEpisodesCounter++ else downloadedEpisodesCounter = 0

        // While the continue-watching dialog is open, no new episode starts.
        if (!isPauseDialog) playWithPermission { playerViewModel.play(episode) }

        requireView().findViewById<TextView>(R.id.title_text).text = getString(
            R.string.player_tv_show_title, episode.tvShowTitle, episode.seasonNumber.toString(), episode.episodeNumber.toString()
        )
        requireView().findViewById<TextView>(R.id.subtitle_text).text = episode.title

        val nextEpisodeIconText = requireView().findViewById<SideIconText>(R.id.next_episode_icon_text)
        val nextEpisode = tvShow?.episodeNext(episode.coordinates)
        // The button is hidden first, so on the last episode it stays hidden and onEnded does
        // nothing.
        nextEpisodeIconText.isInvisible = true
        onEnded = if (nextEpisode != null) {
            val operation = {
                episodesCounter++
                historyViewModel.saveHistory(playerViewModel.saveProgress(episode))
                // Asks before playing on once enough episodes ran in a row, unless they were downloaded.
                if (episodesCounter >= EPISODES_WITHOUT_PAUSE_COUNT && downloadedEpisodesCounter < EPISODES_WITHOUT_PAUSE_COUNT) {
                    playerViewModel.pause()
                    isPauseDialog = true
                    // Continuing clears the dialog flag, resets the counter and loads the next
                    // episode. Declining leaves the player.
                    requireContext().showContinueWatchingDialog(tvShow?.title.orEmpty(), {
                        isPauseDialog = false
                        episodesCounter = 0
                        updateEpisode(nextEpisode)
                    }, {
                        activity?.onBackPressed()
                    })
                } else updateEpisode(nextEpisode)
            }
            nextEpisodeIconText.setOnClickListener {
                // The increment in operation brings a manual skip back to 0.
                episodesCounter = -1
                operation()
            }
            nextEpisodeIconText.isVisible = !isLocked
            operation
        } else {
            { }
        }

        // Progress is saved to history whenever playback pauses.
        onPause = { historyViewModel.saveHistory(playerViewModel.saveProgress(episode)) }

        requireView().findViewById<SideIconText>(R.id.episodes_icon_text).setOnClickListener {
            // The episode picked from the list should not count towards the pause question. The
            // first automatic advance after it brings the counter back to 0.
            episodesCounter = -1
            historyViewModel.saveHistory(playerViewModel.saveProgress(episode))
            showEpisodesDialog(episode)
        }
    }

    private fun updateEpisode(episode: TvShow.Episode) {
        // The coordinates are set at once, so state saved before the new episode arrives already
        // points at it.
        episodeCoordinates = episode.coordinates
        if (episode.isDownloaded) mediaViewModel.updateDownloaded(episode, false)
        else mediaViewModel.update(episode)
        // Online, no onEpisode call is made here; playing then rests on the itemLiveData handler
        // set in initViewModels.
        onMediaChanged()
        // Offline, the episode plays as it is rather than waiting for its link.
        if (!NetworkUtils.isConnected(requireContext())) onEpisode(episode)
    }

    private fun showEpisodesDialog(currentEpisode: TvShow.Episode) {
        // Without a show there is no list, so no dialog opens.
        val episodes = tvShow?.allEpisodes ?: return
        val items = episodes.map {
            getString(R.string.details_season_episode, it.seasonNumber.toString(), it.episodeNumber.toString()) + " - " + it.title
        }.toTypedArray()
        // The current episode, matched by id, is preselected in the list.
        Alert(requireContext(), true)
            .setTitle(getString(R.string.dialog_episodes))
            .setSingleChoiceItems(items, episodes.indexOfFirst { it.id == currentEpisode.id }) { dialog, which ->
                updateEpisode(episodes[which])
                dialog.dismiss()
            }
            .create().also { it.enableTranslucency() }.show()
    }
}
