/*
 * Builds a TV show's details screen: a banner that starts playback at the episode to continue, a
 * season spinner that drives the episode list, share and download controls, and a
 * continue-watching block. onData sets up the listeners and clickability and fills the spinner
 * once. Picking a season calls selectSeason, which refreshes the list through updateSeason and
 * rebinds the season download button. selectedSeason is the shared state: it is restored in
 * onCreate, saved in onSaveInstanceState and read whenever a list is redrawn. updateRecent sets
 * the continue-watching block separately from the show's recent episode.
 */
package io.norvaza.startupshow.ui.fragment.details

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ShareUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.applyForEach
import io.norvaza.core.utils.findById
import io.norvaza.core.utils.orZero
import io.norvaza.core.viewmodel.details.DetailsTvShowViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.spinner.Spinner
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.TvShowEpisodeListAdapter
import io.norvaza.startupshow.ui.decorations.VerticalListItemDecoration
import io.norvaza.startupshow.ui.widget.BottomBarItemView
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.objects.DownloadUtils
import io.norvaza.startupshow.utils.objects.PlayerUtils

class TvShowDetailsFragment : AbsDetailsFragment<TvShow>(R.layout.fragment_tv_show_details) {

    override val viewModel: DetailsTvShowViewModel by viewModels { appViewModelFactory }
    override val favoriteViewModel: UpdateFavoriteTvShowViewModel by activityViewModels { appViewModelFactory }

    override val bufferKey: String
        get() = "TV_SHOW_FAVORITE_REMOVE_ITEM"

    override val shouldFetch: Boolean
        get() = true

    private val episodeAdapter by lazy { TvShowEpisodeListAdapter() }
    /**
     * Position in data.seasons of the shown season, not the season number. It stays null until a
     * season is picked or restored.
     */
    private var selectedSeason: Int? = null

    companion object {
        private const val LAST_CHECKED_SEASON = "LAST CHECKED SEASON"

        /**
         * The show is put into the inherited data property before the fragment is added, so the
         * base class has it when the fragment starts.
         */
        fun create(tvShow: TvShow) = TvShowDetailsFragment().apply {
            data = tvShow
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInt returns 0 when the key is missing. A restored bundle without a saved season still
        // becomes a non-null 0 here.
        savedInstanceState?.let {
            selectedSeason = it.getInt(LAST_CHECKED_SEASON)
        }
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<TextView>(R.id.duration_text).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(context)
            adapter = episodeAdapter
            addItemDecoration(VerticalListItemDecoration(resources.getDimension(R.dimen.padding_xgiant).toInt()))
        }

        // A null branding color leaves the layout's own splitter and drop-down colors.
        BrandingUtils.color?.let { color ->
            requireView().findViewById<View>(R.id.splitter_view).setBackgroundColor(color)
            requireView().findViewById<Spinner>(R.id.spinner).setDropDownItemBackground(ColorDrawable(color))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key is written only when a season was picked, so the restore in onCreate reads it
        // only in that case.
        selectedSeason?.let { outState.putInt(LAST_CHECKED_SEASON, it) }
        super.onSaveInstanceState(outState)
    }

    override fun onData(data: TvShow) {
        super.onData(data)

        requireView().findViewById<FrameLayout>(R.id.banner_layout).setOnClickListener {
            val continueEpisode = data.recentEpisode
            // With no recent episode, playback starts at (0, 0). If the recent episode is
            // finished, for example S1E3, playback starts at the episode after it, or at (0, 0)
            // when it was the last one. An unfinished episode resumes at its own coordinates.
            val coordinates = when {
                continueEpisode == null -> TvShow.Coordinates(0, 0)
                continueEpisode.isFinished -> data.episodeNext(continueEpisode.coordinates)?.coordinates ?: TvShow.Coordinates(0, 0)
                else -> continueEpisode.coordinates
            }
            PlayerUtils.play(activity as AbsActivity, data, coordinates)
        }
        requireView().findViewById<BottomBarItemView>(R.id.share_button).setOnClickListener {
            isShareAction = true
            ShareUtils.share(requireContext(), data)
        }

        val hasSeasons = data.seasons.isNotEmpty()
        // Without seasons there is nothing to play, share or download, so these controls stop
        // taking clicks (set after the listeners, as setting one makes a view clickable again).
        requireView().findViewById<FrameLayout>(R.id.banner_layout).isClickable = hasSeasons
        requireView().findViewById<BottomBarItemView>(R.id.share_button).isClickable = hasSeasons
        requireView().findViewById<SideIconText>(R.id.download_button).isClickable = hasSeasons
        requireView().findViewById<BottomBarItemView>(R.id.remove_button).isClickable = hasSeasons
        requireView().findViewById<BottomBarItemView>(R.id.my_list_button).isClickable = hasSeasons

        updateRecent(data)

        val spinner = requireView().findViewById<Spinner>(R.id.spinner)
        // Filling the spinner only once keeps repeated onData calls from resetting the list, the
        // listener and the user's selection; the listener reads the newest show when called.
        if (spinner.data.isEmpty()) {
            // Each entry shows the season number, while selection works by position in
            // data.seasons.
            spinner.setData(data.seasons.map { getString(R.string.details_season, it.number.toString()) })
            spinner.setOnItemSelectedListener { _, position -> selectSeason(this.data ?: data, position) }
            // The first selection is the restored season. If there is none, it is the index of the
            // season whose index matches the recent episode's season, and otherwise 0 through
            // orZero. For example, a recent episode in season index 2 preselects 2.
            spinner.setSelectedItem(selectedSeason ?: data.seasons.find { it.index == data.recentEpisodeCoordinates?.season }?.index.orZero())
        }
        // The spinner is filled only on the first call. Later onData calls redraw the chosen
        // season here so the list shows the new data.
        selectedSeason?.let { updateSeason(data, it) }

        // Both episode callbacks are set again on every onData, so they hold the latest show
        // instance.
        episodeAdapter.onPlayClick = { episode -> PlayerUtils.play(activity as AbsActivity, data, episode.coordinates) }
        episodeAdapter.onDownloadClick = { episode ->
            if (NetworkUtils.isConnected(requireContext()).not()) {
                (activity as AbsActivity).errorDialog?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
            } else {
                DownloadUtils.enqueue(activity as AbsActivity, episode) {
                    // The episode is marked in progress in the show model, and the current season
                    // is redrawn so the row shows the new status. With no selection, orZero
                    // redraws the first season.
                    data.allEpisodes.findById(episode.id)?.apply { status = Downloadable.Status.IN_PROGRESS }
                    updateSeason(data, selectedSeason.orZero())
                }
            }
        }
    }

    /**
     * The season-wide download listener is rebound on each selection, so it always targets the
     * season that was picked last.
     */
    private fun selectSeason(data: TvShow, position: Int) {
        updateSeason(data, position)
        requireView().findViewById<SideIconText>(R.id.download_button).setOnClickListener {
            if (NetworkUtils.isConnected(requireContext()).not()) {
                (activity as AbsActivity).errorDialog?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
            } else {
                // Download a copy of the show that holds only the selected season
                val dataToDownload = TvShow(this.data?.id ?: "", this.data?.title ?: "", this.data?.imageUrl ?: "")
                // The season comes from the newest this.data. An out-of-range position leaves the
                // copy with no seasons.
                this.data?.seasons?.getOrNull(position)?.let { dataToDownload.seasons.add(it) }
                // Once the download is queued, every episode of the chosen season in the passed
                // show is marked in progress and the list is redrawn.
                DownloadUtils.enqueue(activity as AbsActivity, dataToDownload, 0, action = {
                    data.seasons.getOrNull(position)?.episodes?.applyForEach { status = Downloadable.Status.IN_PROGRESS }
                    updateSeason(data, position)
                })
            }
        }

        // This is stored last so that saving state and later redraws after a single-episode
        // download use this season.
        selectedSeason = position
    }

    private fun updateSeason(data: TvShow, position: Int) {
        // An out-of-range position gives null, which shows an empty list.
        val seasonData = data.seasons.getOrNull(position)

        episodeAdapter.update(seasonData?.episodes ?: emptyList())

        val isDownloadable = seasonData?.episodes?.any { it.isAbleToDownload }
        // The button is hidden only when the season exists and none of its episodes can be
        // downloaded. If the season is missing, isDownloadable is null and the button stays
        // visible.
        requireView().findViewById<SideIconText>(R.id.download_button).visibility = if (isDownloadable == false) View.GONE else View.VISIBLE
    }

    private fun updateRecent(data: TvShow) {
        val recentEpisode = data.recentEpisode
        // The block is hidden when there is no recent episode, or when the recent one is finished
        // and has no next episode.
        requireView().findViewById<LinearLayout>(R.id.next_episode_layout).visibility = if (recentEpisode == null || (recentEpisode.isFinished && data.episodeNext(recentEpisode.coordinates) == null)) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.next_episode_label).visibility = if (recentEpisode == null || recentEpisode.isFinished.not()) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.progress_layout).visibility = if (recentEpisode == null || recentEpisode.isFinished) View.GONE else View.VISIBLE

        if (recentEpisode != null) {
            val nextEpisode = if (recentEpisode.isFinished) {
                // When the finished episode has no next one, the title falls back to the first
                // episode and then to the recent one. The block is hidden in that case anyway.
                data.episodeNext(recentEpisode.coordinates) ?: data.allEpisodes.firstOrNull() ?: recentEpisode
            } else recentEpisode
            requireView().findViewById<TextView>(R.id.next_episode_title).text = getString(R.string.details_tv_show_title, nextEpisode.seasonNumber.toString(), nextEpisode.episodeNumber.toString(), nextEpisode.title)
            // A null progressPercentage counts as 0, and the value is scaled by 100 for the bar,
            // so 0.25 becomes 25.
            requireView().findViewById<RoundCornerProgressBar>(R.id.progress).progress = (recentEpisode.progressPercentage ?: 0f) * 100
            // The remaining time is the duration minus the progress, formatted in hours and
            // minutes by TimeUtils.
            requireView().findViewById<TextView>(R.id.time_remaining).text = getString(R.string.time_remaining, TimeUtils.getHourMin(recentEpisode.duration - recentEpisode.progress))
        }
    }
}
