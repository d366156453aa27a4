/*
 * Lists the downloaded and in-progress episodes of one TV show under season headers and lets the
 * user play them or pause, resume, cancel and delete their downloads. The fragment observes the
 * activity-scoped DownloadViewModel. onData picks the show whose id matches the held tvShow and
 * flattens its seasons into a season-then-episodes list for DownloadItemAdapter. It also collects
 * the episodes that decide which toolbar actions are enabled. Toolbar and row actions go through
 * DownloadUtils.enqueue to StartupDownloadService one season at a time, and a broadcast receiver
 * registered from onStart to onStop re-requests the data whenever it fires.
 */
package io.norvaza.startupshow.ui.fragment.download

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.viewmodel.DownloadViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.DownloadBroadcastReceiver
import io.norvaza.startupshow.background.StartupDownloadService
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.DownloadItemAdapter
import io.norvaza.startupshow.ui.dialog.DownloadBottomSheetFragment
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.utils.objects.DownloadUtils
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.PlayerUtils
import io.norvaza.startupshow.utils.objects.showConfirmDeleteDialog
import io.norvaza.startupshow.utils.objects.showDeleteAllDownloads
import io.norvaza.startupshow.utils.objects.showFailedDownloadDialog
import timber.log.Timber

class DownloadTvShowFragment : AbsRefreshableFragment(R.layout.fragment_tvshow_download) {
    companion object {
        private const val TV_SHOW_KEY = "TV_SHOW_KEY"
        private const val BOTTOM_SHEET_TAG = "BOTTOM_SHEET_TAG"

        /**
         * Positions read by changeMenuItemState and changeMenuItemIconColor: MENU_INFO_INDEX picks
         * the top-level toolbar item holding a submenu, and the other four index into that
         * submenu, so they have to follow the item order of R.menu.download_menu.
         */
        private const val MENU_INFO_INDEX = 0
        private const val MENU_PAUSE_INDEX = 1
        private const val MENU_RESUME_INDEX = 2
        private const val MENU_CANCEL_INDEX = 3
        private const val MENU_DELETE_INDEX = 4

        /**
         * Milliseconds onData waits before switching between the list and the empty layout.
         */
        private const val UPDATE_LIST_DELAY = 300L

        /**
         * The show is set on the instance rather than in arguments, so after recreation it comes
         * back only through onSaveInstanceState and onCreate.
         */
        fun create(tvShow: TvShow): DownloadTvShowFragment =
            DownloadTvShowFragment().apply { this.tvShow = tvShow }
    }

    /**
     * Set by create, restored in onCreate, then replaced in onData by the matching show from the
     * view model, whose seasons the menu actions iterate.
     */
    private var tvShow: TvShow? = null
    private val viewModel: DownloadViewModel by activityViewModels { appViewModelFactory }
    /**
     * Non-NOT_DOWNLOADED episodes from the latest onData; refilled on each emission and read only
     * to enable or disable menu items.
     */
    private val downloadedEpisodes = mutableListOf<TvShow.Episode>()
    private val downloadItemAdapter by lazy { DownloadItemAdapter() }

    /**
     * The callback only reloads the downloaded shows; the resulting emission reaches onData
     * through the observer set in initViewModels.
     */
    private val broadcastReceiver by lazy {
        DownloadBroadcastReceiver {
            viewModel.getDownloadedTvShows()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only when create did not already supply the show, as happens when the system
        // recreates the fragment.
        if (tvShow == null)
            tvShow = savedInstanceState?.getSerializable(TV_SHOW_KEY) as? TvShow
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setImageParams()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only id and title are saved, so a restored show has no seasons until onData swaps in the
        // full one; a null show is saved with empty strings.
        outState.putSerializable(TV_SHOW_KEY, TvShow(tvShow?.id ?: "", tvShow?.title ?: ""))
        super.onSaveInstanceState(outState)
    }

    override fun initViewModels() {
        setImageParams()
        // The data request follows the observer so its result is delivered to onData.
        viewModel.tvShowLiveData.observe(this, ::onData)
        viewModel.getDownloadedTvShows()
    }

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.title_text).text = tvShow?.title

        requireView().findViewById<ImageView>(R.id.back_button)
            .setOnClickListener { activity?.onBackPressed() }

        initMenu()

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            itemAnimator = null
            adapter = downloadItemAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }
        downloadItemAdapter.setOnClickListener(::onItemClick)
        downloadItemAdapter.onMenuClickListener = ::onMenuClick
    }

    override fun refresh() {
        // Emptying the adapter first leaves the list blank until the reloaded data reaches onData.
        downloadItemAdapter.clear()
        viewModel.getDownloadedTvShows()
    }

    private fun setImageParams() {
        val params = requireView().findViewById<ImageView>(R.id.empty_imageView)
            .layoutParams as ViewGroup.MarginLayoutParams

        // Landscape takes menu_margin_size as the empty image's top margin and every other
        // orientation takes big_margin_size; onConfigurationChanged reruns this on rotation.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE ->
                params.setMargins(0, resources.getDimensionPixelSize(R.dimen.menu_margin_size), 0, 0)
            else ->
                params.setMargins(0, resources.getDimensionPixelSize(R.dimen.big_margin_size), 0, 0)
        }

        // Assigning layoutParams again makes the view request a layout so the new margin takes
        // effect.
        requireView().findViewById<ImageView>(R.id.empty_imageView).apply {
            layoutParams = params
        }
    }

    private fun initMenu() {
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.download_menu)
        // Each action is sent per season, wrapped in a single-season copy of the show
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_pause -> {
                    tvShow?.let { show ->
                        show.seasons.forEach { season ->
                            val tmpTvShow = TvShow(show.id, show.title)
                            tmpTvShow.seasons.add(season)
                            DownloadUtils.enqueue(
                                activity as AbsActivity,
                                tmpTvShow,
                                0,
                                StartupDownloadService.ActionType.PAUSE
                            )
                        }
                    }
                }
                R.id.menu_resume -> {
                    tvShow?.let { show ->
                        show.seasons.forEach { season ->
                            val tmpTvShow = TvShow(show.id, show.title)
                            tmpTvShow.seasons.add(season)
                            DownloadUtils.enqueue(
                                activity as AbsActivity,
                                tmpTvShow,
                                0,
                                StartupDownloadService.ActionType.RESUME
                            )
                        }
                    }
                }
                R.id.menu_cancel -> {
                    tvShow?.let { show ->
                        show.seasons.forEach { season ->
                            val tmpTvShow = TvShow(show.id, show.title)
                            tmpTvShow.seasons.add(season)
                            // Cancel sends DELETE with an extra true flag and, per season, a
                            // callback that removes that season from the adapter.
                            DownloadUtils.enqueue(
                                activity as AbsActivity,
                                tmpTvShow,
                                0,
                                StartupDownloadService.ActionType.DELETE,
                                { downloadItemAdapter.deleteSeason(season) },
                                true
                            )
                        }
                    }
                }
                R.id.menu_delete -> {
                    // Delete runs only after the user confirms the dialog; with no title no dialog
                    // appears, and the empty lambda ignores a decline.
                    tvShow?.title?.let { title ->
                        requireContext().showDeleteAllDownloads(title, {
                            tvShow?.let { show ->
                                show.seasons.forEach { season ->
                                    val tmpTvShow = TvShow(show.id, show.title)
                                    tmpTvShow.seasons.add(season)
                                    DownloadUtils.enqueue(
                                        activity as AbsActivity,
                                        tmpTvShow,
                                        0,
                                        StartupDownloadService.ActionType.DELETE,
                                        { downloadItemAdapter.deleteSeason(season) }
                                    )
                                }
                            }
                        }, {})
                    }
                }
                R.id.menu_info -> tvShow?.let { show ->
                    NavigationUtils.gotoTvShow(requireContext(), show)
                }
            }
            // Runs after every item, info included, using downloadedEpisodes from the last onData,
            // so states do not yet reflect the action just enqueued.
            changeMenuItemState()
            true
        }
    }

    private fun changeMenuItemState() {
        val isListNotEmpty = downloadedEpisodes.isNotEmpty()
        // Example: statuses [SUCCESS, PAUSED] enable resume, cancel and delete but disable pause,
        // since none is IN_PROGRESS or PENDING.
        val hasNoDownloadOrFailed = downloadedEpisodes.any {
            it.status != Downloadable.Status.SUCCESS &&
                    it.status != Downloadable.Status.FAILED
        }
        val indeterminate = downloadedEpisodes.any {
            it.status == Downloadable.Status.PAUSED
        }
        val determinate = downloadedEpisodes.any {
            it.status == Downloadable.Status.IN_PROGRESS ||
                    it.status == Downloadable.Status.PENDING
        }
        val menu = requireView().findViewById<Toolbar>(R.id.toolbar).menu
        // Throws if the first toolbar item has no submenu.
        val subMenu = menu.getItem(MENU_INFO_INDEX).subMenu!!
        subMenu.getItem(MENU_PAUSE_INDEX).isEnabled = determinate && isListNotEmpty
        subMenu.getItem(MENU_RESUME_INDEX).isEnabled = indeterminate && isListNotEmpty
        subMenu.getItem(MENU_CANCEL_INDEX).isEnabled = hasNoDownloadOrFailed
        subMenu.getItem(MENU_DELETE_INDEX).isEnabled = isListNotEmpty
        changeMenuItemIconColor()
    }

    private fun changeMenuItemIconColor() {
        val menu = requireView().findViewById<Toolbar>(R.id.toolbar).menu
        val subMenu = menu.getItem(MENU_INFO_INDEX).subMenu!!
        // Each icon is tinted white when its item was just enabled and gray_light_transparent
        // otherwise, so this must run after the enabled flags are set.
        subMenu.getItem(MENU_PAUSE_INDEX).icon.setTint(
            if (subMenu.getItem(MENU_PAUSE_INDEX).isEnabled) resources.getColor(R.color.white)
            else resources.getColor(R.color.gray_light_transparent)
        )
        subMenu.getItem(MENU_RESUME_INDEX).icon.setTint(
            if (subMenu.getItem(MENU_RESUME_INDEX).isEnabled) resources.getColor(R.color.white)
            else resources.getColor(R.color.gray_light_transparent)
        )
        subMenu.getItem(MENU_CANCEL_INDEX).icon.setTint(
            if (subMenu.getItem(MENU_CANCEL_INDEX).isEnabled) resources.getColor(R.color.white)
            else resources.getColor(R.color.gray_light_transparent)
        )
        subMenu.getItem(MENU_DELETE_INDEX).icon.setTint(
            if (subMenu.getItem(MENU_DELETE_INDEX).isEnabled) resources.getColor(R.color.white)
            else resources.getColor(R.color.gray_light_transparent)
        )
    }

    private fun onData(data: List<TvShow>) {
        downloadedEpisodes.clear()
        // When no show matches, tvShow keeps its old value, the adapter is not updated and still
        // shows its old rows, while downloadedEpisodes stays empty.
        val tmpTvShow = data.find { it.id == tvShow?.id }
        tmpTvShow?.let { tvShow = it }

        val itemList = mutableListOf<Identifiable>()
        if (tmpTvShow != null) {
            tmpTvShow.seasons.forEach { season ->
                val downloadedOrDownloading =
                    season.episodes.filter { it.status != Downloadable.Status.NOT_DOWNLOADED }
                if (downloadedOrDownloading.isNotEmpty()) {
                    itemList.add(season)
                    itemList.addAll(downloadedOrDownloading)

                    if (!downloadedEpisodes.containsAll(downloadedOrDownloading))
                        downloadedEpisodes.addAll(downloadedOrDownloading)
                }
            }
            downloadItemAdapter.update(itemList)
        }
        // Toggle list / empty state once the adapter has applied the update
        Handler(Looper.getMainLooper()).postDelayed({
            // view is null-checked because the fragment's view can be gone when the delayed block
            // runs.
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.visibility =
                if (downloadItemAdapter.data.isNotEmpty()) View.VISIBLE else View.GONE
            view?.findViewById<ConstraintLayout>(R.id.empty_layout)?.visibility =
                if (downloadItemAdapter.data.isNotEmpty()) View.GONE else View.VISIBLE
        }, UPDATE_LIST_DELAY)
    }

    private fun onMenuClick(item: Identifiable) {

        // An episode opens a bottom sheet whose callback removes it from the adapter and asks the
        // view model to delete it as a failed episode.
        if (item is TvShow.Episode) {
            DownloadBottomSheetFragment.create(item) {
                downloadItemAdapter.deleteItem(item)
                viewModel.deleteFailedEpisode(item)
            }.show(childFragmentManager, BOTTOM_SHEET_TAG)
        } else {
            if (item is TvShow.Season)
                requireContext().showConfirmDeleteDialog(
                    resources.getString(R.string.confirm_delete_season)
                ) {
                    // The season is wrapped in a one-season copy of the show, and the DELETE is
                    // enqueued only when tvShow is set, so the empty-string fallback never reaches
                    // the service.
                    val tmpTvShow = TvShow(tvShow?.id ?: "", tvShow?.title ?: "")
                    tmpTvShow.seasons.add(item)
                    if (tvShow != null) {
                        DownloadUtils.enqueue(
                            activity as AbsActivity,
                            tmpTvShow,
                            0,
                            StartupDownloadService.ActionType.DELETE,
                            { downloadItemAdapter.deleteSeason(item) }
                        )
                    }
                }
        }
    }

    private fun onItemClick(item: Identifiable) {
        if (item is TvShow.Episode) {
            tvShow?.let {
                // Offline, only SUCCESS episodes play, FAILED shows a dialog and every other
                // status shows a connection error; online, playback is attempted whatever the
                // status.
                if (!NetworkUtils.isConnected(requireContext())) {
                    when (item.status) {
                        Downloadable.Status.SUCCESS ->
                            PlayerUtils.play(activity as AbsActivity, it, item.coordinates, false)
                        Downloadable.Status.FAILED ->
                            requireContext().showFailedDownloadDialog {}
                        else ->
                            (activity as AbsActivity).errorDialog
                                ?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
                    }
                } else {
                    PlayerUtils.play(activity as AbsActivity, it, item.coordinates, false)
                }
            }
        } else Timber.d("can't handle $item")
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so reloads triggered by download broadcasts happen while
        // the fragment is visible.
        broadcastReceiver.register(requireContext())
    }

    override fun onStop() {
        super.onStop()
        // Unregistered here to balance the registration in onStart.
        broadcastReceiver.unregister(requireContext())
    }
}
