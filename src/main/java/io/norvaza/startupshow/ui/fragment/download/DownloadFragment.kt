/*
 * Shows the user's downloaded items as a list, with an empty state when there are none. The
 * activity-scoped DownloadViewModel publishes lists that onData passes to DownloadItemAdapter,
 * then shows either the list or the empty layout after a short delay. Each reload is triggered by
 * one of three things: initViewModels, refresh, or a download broadcast received while the
 * fragment is resumed. Tapping an item opens a TV show screen or starts the player, depending on
 * the connection and the download status. The menu on a movie opens a bottom sheet whose callback
 * removes that movie from the adapter and the view model.
 */
package io.norvaza.startupshow.ui.fragment.download

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.viewmodel.DownloadViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.DownloadBroadcastReceiver
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.DownloadItemAdapter
import io.norvaza.startupshow.ui.dialog.DownloadBottomSheetFragment
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.MainFragment
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.PlayerUtils
import io.norvaza.startupshow.utils.objects.showFailedDownloadDialog
import kotlinx.android.synthetic.main.fragment_download.view.*
import timber.log.Timber

class DownloadFragment : AbsRefreshableFragment(R.layout.fragment_download), MainFragment {

    /**
     * Scoped to the activity, so any other fragment of the same activity that asks for
     * DownloadViewModel gets this same instance.
     */
    internal val viewModel: DownloadViewModel by activityViewModels { appViewModelFactory }

    private val downloadItemAdapter by lazy { DownloadItemAdapter() }

    private val broadcastReceiver by lazy {
        // Lazy, so onResume and onPause register and unregister the same receiver object; every
        // broadcast it delivers triggers a reload.
        DownloadBroadcastReceiver { viewModel.getDownloads() }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so broadcasts only reload the list while the
        // fragment is resumed.
        broadcastReceiver.register(requireContext())
    }

    override fun onPause() {
        super.onPause()
        broadcastReceiver.unregister(requireContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation can change without the view being rebuilt, so the empty-state margin is
        // worked out again here.
        setImageParams()
    }

    override fun initViewModels() {
        setImageParams()

        // Each emitted list replaces the adapter's content through onData.
        viewModel.generalLiveData.observe(this) {
            onData(it)
        }
        viewModel.getDownloads()
    }

    override fun initViews() {
        with(requireView().recycler_view) {
            itemAnimator = null
            adapter = downloadItemAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        downloadItemAdapter.setOnClickListener(::onItemClick)
        downloadItemAdapter.onMenuClickListener = ::onMenuClick
    }

    override fun refresh() {
        // Clearing first keeps stale rows off screen until the new list arrives.
        downloadItemAdapter.clear()
        viewModel.getDownloads()
    }

    private fun setImageParams() {
        val params = requireView().empty_imageView.layoutParams as ViewGroup.MarginLayoutParams
        // Only the top margin changes: menu_margin_size in landscape and big_margin_size
        // otherwise, with the other three sides set to zero.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(0, resources.getDimensionPixelSize(R.dimen.menu_margin_size), 0, 0)
        } else {
            params.setMargins(0, resources.getDimensionPixelSize(
                                 R.dimen.big_margin_size),
                         0,
                         0)
        }
        // The params are assigned back so the view picks up the changed margins.
        requireView().empty_imageView.layoutParams = params
    }

    private fun onData(data: List<Identifiable>) {
        downloadItemAdapter.update(data)
        // Switch between the list and the empty state once the adapter update has settled
        Handler(Looper.getMainLooper()).postDelayed({
            // Both lines use the same check: an empty list hides the recycler and shows the empty
            // layout. The view is read nullably because it may be gone when the delayed task runs.
            view?.recycler_view?.isVisible = !downloadItemAdapter.data.isEmpty()
            view?.empty_layout?.isGone = !downloadItemAdapter.data.isEmpty()
        }, UPDATE_LIST_DELAY)
    }

    private fun onMenuClick(item: Identifiable) {
        // Only movies open a menu; taps on other types do nothing.
        if (item is Movie) {
            DownloadBottomSheetFragment
                .create(downloadable = item) {
                    downloadItemAdapter.deleteItem(item)
                    viewModel.deleteFailedMovie(item)
                }
                .show(childFragmentManager, BOTTOM_SHEET_TAG)
        }
    }

    private fun onItemClick(identifiable: Identifiable) {
        val context = context ?: return
        when (identifiable) {
            is TvShow -> TvShow(identifiable.id,
                                identifiable.title).let {
                NavigationUtils.gotoDownloadedTvShow(context, it)
            }
            is Movie -> {
                // When offline, a SUCCESS download plays, a FAILED one shows a dialog with an
                // empty action, and any other status shows a connection error. When online, the
                // movie plays whatever its status.
                if (!NetworkUtils.isConnected(requireContext())) {
                    when (identifiable.status) {
                        Downloadable.Status.SUCCESS -> {
                            PlayerUtils.play(activity as AbsActivity, identifiable, false)
                        }
                        Downloadable.Status.FAILED -> {
                            context.showFailedDownloadDialog {}
                        }
                        else -> (activity as AbsActivity).errorDialog?.showDataErrorAlert(
                            context,
                            DataErrorType.ConnectionError)
                    }
                } else {
                    PlayerUtils.play(activity as AbsActivity, identifiable, false)
                }
            }
            else -> {
                Timber.d("can't handle $identifiable")
            }
        }
    }

    companion object {
        private const val BOTTOM_SHEET_TAG = "BOTTOM_SHEET_TAG"
        /**
         * Delay in milliseconds before onData switches the list and empty-state visibility.
         */
        private const val UPDATE_LIST_DELAY = 300L

        fun create(): DownloadFragment {
            return DownloadFragment()
        }
    }

}
