/*
 * Plays a TvShow one episode at a time on top of the shared video player base, picking the episode
 * by season and episode coordinates. The show and coordinates come from create and are handed to
 * TvShowExoPlayerService through serviceData. When the fragment starts, coordinates stored in
 * LifecycleBuffer replace the local ones. Each episode reaches onEpisode either straight from the
 * show or from itemLiveData after updateLink or updateEpisode asks the view model for it.
 * onEpisode plays the episode or only prepares it, then rewires the end, pause, next-episode,
 * episode-list and subtitle handlers. castData builds a Cast queue item from the current episode.
 */
package io.norvaza.startupshow.ui.fragment.player.exo

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.common.images.WebImage
import io.norvaza.core.player.IExoPlayerController
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.LifecycleBuffer
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.enableTranslucency
import io.norvaza.core.utils.isTrue
import io.norvaza.core.utils.orZero
import io.norvaza.core.viewmodel.media.MediaTvShowViewModel
import io.norvaza.core.viewmodel.update.history.SaveHistoryTvShowEpisodeViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.player.TvShowExoPlayerService
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.objects.Alert
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.showContinueWatchingDialog

class TvShowVideoPlayerFragment : AbsVideoPlayerFragment() {

    // **************************************************
    // Variables
    // **************************************************

    companion object {

        private const val TVSHOW_DATA_KEY = "TVSHOW_DATA_KEY"

        /**
         * Sets the fields directly. Only tvShow is written to the saved state, so after the
         * fragment is recreated episodeCoordinates is (0, 0) unless onStart finds coordinates in
         * LifecycleBuffer.
         */
        fun create(tvShow: TvShow, coordinates: TvShow.Coordinates): TvShowVideoPlayerFragment {
            val fragment = TvShowVideoPlayerFragment()
            fragment.tvShow = tvShow
            fragment.episodeCoordinates = coordinates
            return fragment
        }

    }

    private var episode: TvShow.Episode? = null
    internal var tvShow: TvShow? = null

    private val mediaViewModel: MediaTvShowViewModel by viewModels { appViewModelFactory }
    internal val historyViewModel: SaveHistoryTvShowEpisodeViewModel by viewModels { appViewModelFactory }

    private var episodeCoordinates = TvShow.Coordinates(0, 0)

    override val serviceCaller: TvShowExoPlayerService.Companion get() = TvShowExoPlayerService

    /**
     * Builds a new Bundle on every read, so the service gets the show and coordinates that are
     * current at that moment.
     */
    override val serviceData: Bundle
        get() = Bundle().apply {
            putSerializable(TvShowExoPlayerService.TVSHOW_KEY, tvShow)
            putSerializable(TvShowExoPlayerService.COORDINATES_KEY, episodeCoordinates)
        }

    // **************************************************
    // Create
    // **************************************************

    override fun onCreate(savedInstanceState: Bundle?) {
        // A TvShow found in the saved state replaces the one given to create. When nothing was
        // saved, the field keeps its value.
        super.onCreate(savedInstanceState)

        (savedInstanceState?.getSerializable(TVSHOW_DATA_KEY) as? TvShow)?.let {
            tvShow = it
        }
    }

    override fun initViewModels() {
        super.initViewModels()

        // Episodes delivered by the view model use the default shouldPlay of true, so an episode
        // that arrives with its fetched link starts playing.
        mediaViewModel.itemLiveData.handle(this, Observer {
            onEpisode(it)
        })

        // This stays null if tvShow is missing or has no episode at these coordinates; then only
        // the itemLiveData observer can supply one. An episode without its link waits for the
        // link, asked for at once.
        episode = tvShow?.episodeAt(episodeCoordinates)?.also {
            onEpisode(it, shouldPlay = it.mediaUrl != null || it.isDownloaded)
        }
        // updateLink skips downloaded episodes, so a downloaded episode with no mediaUrl causes no
        // request here.
        if (episode?.mediaUrl == null) updateLink()
    }

    override fun initViews() {
        super.initViews()

        requireView().findViewById<SideIconText>(R.id.episodes_icon_text).isVisible = true

        // A chosen subtitle becomes the show's default and is persisted through the view model.
        onSubtitlesChosen = {
            tvShow?.updateDefaultSubtitles(it)
            tvShow?.let { show -> mediaViewModel.save(show) }
        }
    }

    // **************************************************
    // Save
    // **************************************************

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable(TVSHOW_DATA_KEY, tvShow)
    }

    // **************************************************
    // Start
    // **************************************************

    override fun onStart() {
        super.onStart()

        (LifecycleBuffer[this][TvShowExoPlayerService.COORDINATES_KEY] as? TvShow.Coordinates)?.let {
            // These coordinates win over the local ones. The episode is passed with shouldPlay
            // false, so coming back to the screen only prepares it and does not restart playback.
            episodeCoordinates = it
            tvShow?.episodeAt(it)?.let { e ->
                onEpisode(e, false)
            }
        }
    }

    // **************************************************
    // Media interactions
    // **************************************************

    override fun updateLink() {
        episode?.let {
            if (!it.isDownloaded) mediaViewModel.updateMedia(it)
        }
    }

    private fun onEpisode(episode: TvShow.Episode, shouldPlay: Boolean = true) {
        this.episode = episode

        // Counts downloaded episodes in a row. A streamed one resets the count, so downloaded,
        // downloaded, streamed gives 1, 2, 0.
        if (episode.isDownloaded) downloadedEpisodesCounter++ else downloadedEpisodesCounter = 0

        if (shouldPlay) {
            if (castPlayerManager?.isCasting.isTrue())
                // When casting, a finished episode starts from 0 and any other episode resumes at
                // its saved progress.
                castPlayerManager?.prepare(castData, if (episode.isFinished) 0L else episode.progress)
            else if (!isPauseDialog) playWithPermission {
                playerViewModel.play(episode, shouldReset = shouldReset)
            }
        } else {
            // Prepares the player for the episode without starting it.
            playerViewModel.initPlayable(episode)
        }

        val subtitlesIconText = requireView().findViewById<SideIconText>(R.id.subtitles_icon_text)
        val nextEpisodeIconText = requireView().findViewById<SideIconText>(R.id.next_episode_icon_text)

        subtitlesIconText.isInvisible = true
        // Both icons are hidden on each call. The next-episode icon is shown again below, but only
        // when a next episode exists and the player is not locked.
        nextEpisodeIconText.isInvisible = true
        requireView().findViewById<TextView>(R.id.title_text).text = getString(R.string.player_tv_show_title, episode.tvShowTitle, episode.seasonNumber.toString(), episode.episodeNumber.toString())
        requireView().findViewById<TextView>(R.id.subtitle_text).text = episode.title

        val nextEpisode = tvShow?.episodeNext(episode.coordinates)

        // With no next episode, onEnded only shows the replay icon.
        onEnded = if (nextEpisode != null) {
            // Runs at the end of an episode or from the next button. It counts the episode, saves
            // progress, then moves on or asks first. Example: after a run of streamed episodes,
            // episodesCounter reaches the limit while downloadedEpisodesCounter stays at 0, so the
            // dialog appears. If every episode in the run was downloaded, both counters reach the
            // limit and playback continues without asking.
            val operation: () -> Unit = {
                episodesCounter++
                historyViewModel.saveHistory(playerViewModel.saveProgress(episode))

                // Ask before auto-playing further once enough episodes ran in a row
                if (episodesCounter >= EPISODES_WITHOUT_PAUSE_COUNT && downloadedEpisodesCounter < EPISODES_WITHOUT_PAUSE_COUNT) {
                    // Playback is stopped before the dialog opens. Continuing clears the flag and
                    // the run count and loads the next episode. Declining leaves the player by
                    // going back.
                    playerViewModel.stop()
                    isPauseDialog = true
                    tvShow?.title?.let { title ->
                        requireContext().showContinueWatchingDialog(title, {
                            isPauseDialog = false
                            episodesCounter = 0
                            updateEpisode(nextEpisode)
                        }, {
                            activity?.onBackPressed()
                        })
                    }
                } else
                    updateEpisode(nextEpisode)
            }

            nextEpisodeIconText.setOnClickListener {
                // Setting the counter to -1 lets operation's increment bring it back to 0, so
                // skipping by hand starts a new run. Opening the episode list and the subtitles
                // dialog reset it the same way.
                episodesCounter = -1
                operation.invoke()
            }

            nextEpisodeIconText.isVisible = !isLocked
            operation
        } else {
            ::setReplayIcon
        }

        // Reads the seek distance from resources each time an episode is set.
        seekDistance = resources.getInteger(R.integer.tvshow_seek_distance).toLong()
        // Saves progress for the episode captured by this call of onEpisode.
        onPause = {
            historyViewModel.saveHistory(playerViewModel.saveProgress(episode))
        }

        requireView().findViewById<SideIconText>(R.id.episodes_icon_text).setOnClickListener {
            episodesCounter = -1
            historyViewModel.saveHistory(playerViewModel.saveProgress(episode))
            showEpisodesDialog(episode)
        }

        subtitlesIconText.setOnClickListener {
            episodesCounter = -1
            // Subtitle changes go to the cast manager while casting and to playerViewModel
            // otherwise.
            val listener: IExoPlayerController? = if (castPlayerManager?.isCasting.isTrue()) castPlayerManager else null
            showSubtitlesDialog(listener ?: playerViewModel)
        }
    }

    override fun onAviError() {
        // Marks the exit as a back press, then reopens the player for the same show and
        // coordinates.
        backPressed = true
        tvShow?.let { show ->
            context?.let { NavigationUtils.gotoTvShowPlayer(it, show, episodeCoordinates) }
        }
    }

    /**
     * Records the new coordinates first, so serviceData and onAviError use them. Then it asks the
     * view model for the episode, using updateDownloaded for downloaded ones. When no network is
     * reported, it also calls onEpisode directly with this episode.
     */
    internal fun updateEpisode(episode: TvShow.Episode) {
        episodeCoordinates = episode.coordinates

        if (episode.isDownloaded) mediaViewModel.updateDownloaded(episode, false)
        else mediaViewModel.update(episode)

        onMediaChanged()

        if (!NetworkUtils.isConnected(requireContext())) onEpisode(episode)
    }

    private fun showEpisodesDialog(currentEpisode: TvShow.Episode) {
        val array = tvShow?.allEpisodes?.map {
            getString(R.string.details_season_episode, it.seasonNumber.toString(), it.episodeNumber.toString()) + " - " + it.title
        }?.toTypedArray()
        // Both values are null only when tvShow or its episode list is null, and then no dialog is
        // shown.
        val currentPosition = tvShow?.allEpisodes?.indexOfFirst { it.id == currentEpisode.id }

        if (array != null && currentPosition != null) {
            val dialog = Alert(requireContext(), true).apply {
                setTitle(getString(R.string.dialog_episodes))
                setSingleChoiceItems(array, currentPosition) { dialog, which ->
                    tvShow?.allEpisodes?.getOrNull(which)?.let { updateEpisode(it) }
                    dialog.dismiss()
                }
            }.create()
            dialog.enableTranslucency()
            dialog.show()
        }
    }

    /**
     * Built fresh on every read from the current episode. Missing numbers become 0.
     */
    override val castData: MediaQueueItem
        get() {
            val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
                putString("TYPE", "TVSHOW")
                putString("SERIES_TITLE", episode?.tvShowTitle ?: "")
                putInt("SEASON_NUMBER", episode?.seasonNumber.orZero())
                putInt("EPISODE_NUMBER", episode?.episodeNumber.orZero())
                putString(MediaMetadata.KEY_TITLE, getString(R.string.player_tv_show_title, episode?.tvShowTitle, episode?.seasonNumber.toString(), episode?.episodeNumber.toString()))
                addImage(WebImage(Uri.parse(tvShow?.bannerUrl ?: "")))
            }

            // Track ids are offset by 100, so the first subtitle gets id 100 and the second 101.
            // The list is null when there is no episode or no subtitle list.
            val tracks = episode?.subtitlesList?.mapIndexed { index, subtitles ->
                MediaTrack.Builder(index.toLong() + 100, MediaTrack.TYPE_TEXT)
                    .setName(subtitles.language)
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setContentId(subtitles.url)
                    .setLanguage(subtitles.language)
                    .build()
            }

            val mediaInfo = MediaInfo.Builder(episode?.mediaUrl ?: "")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/x-unknown")
                .setMetadata(movieMetadata)
                .setMediaTracks(tracks)
                .build()

            return MediaQueueItem.Builder(mediaInfo).build()
        }

}
