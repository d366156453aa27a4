/*
 * Shows live TV categories in a three-column paged grid, and toggles an offline banner and an
 * empty-state child fragment based on connectivity and on whether any categories arrived. The base
 * category fragment feeds data through createAdapter and onCategories, and this class adjusts
 * visibility around those calls. Clicks build a play object from the adapter's loaded list.
 * refresh checks a flag on MainActivity to choose between a view model update and the base
 * refresh.
 */
package io.norvaza.startupshow.ui.fragment.home.category

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.viewmodel.home.AbsHomeViewModel
import io.norvaza.core.viewmodel.home.HomeLiveTvViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.LiveTvPageListAdapter
import io.norvaza.startupshow.ui.decorations.VerticalGridItemDecoration
import io.norvaza.startupshow.ui.fragment.home.empty.EmptyLiveTvCategoriesFragment
import io.norvaza.startupshow.ui.fragment.home.empty.IEmptyFragment
import io.norvaza.startupshow.utils.objects.PlayerUtils
import androidx.paging.PositionalDataSource

class LiveTvFragment : AbsCategoryFragment<LiveTv>(R.layout.fragment_livetv), IEmptyFragment {

    /**
     * Runs when onCategories gets an empty list, replacing the empty container's content with the
     * empty-categories fragment.
     */
    override var onEmptyData: () -> Unit = {
        setupEmptyFragment()
    }

    override val viewModel by viewModels<HomeLiveTvViewModel> { appViewModelFactory }
    override val favoriteViewModel by activityViewModels<UpdateFavoriteLiveTvViewModel> { appViewModelFactory }

    override fun initViews() {
        // The offline banner and the content layout get opposite visibilities from the same
        // connectivity check, so one is shown when the other is hidden.
        requireView().findViewById<View>(R.id.offline_layout).visibility =
            if (NetworkUtils.isConnected(requireContext()))
                View.GONE
            else
                View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.not_empty_layout).visibility =
            if (NetworkUtils.isConnected(requireContext()))
                View.VISIBLE
            else
                View.GONE

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(context, GRID_SIZE)
            val spacing = resources.getDimensionPixelSize(R.dimen.padding_normal)
            setPaddingRelative(spacing, 0, spacing, spacing)
            // The layout manager and the decoration both take GRID_SIZE, so a different column
            // count must be passed to both.
            addItemDecoration(VerticalGridItemDecoration(spacing, GRID_SIZE))
        }
    }

    override fun refresh() {
        // The flag is true on this branch, so the negation resets it to false and the forced
        // update runs once per flag set. Otherwise the base refresh runs.
        if ((activity as MainActivity).isUpdateLiveTvCategories) {
            (activity as MainActivity).isUpdateLiveTvCategories = !(activity as MainActivity).isUpdateLiveTvCategories
            viewModel.update(false)
        } else {
            super.refresh()
        }
        // The banner is rechecked on every refresh, but not_empty_layout is only updated here and
        // in onCategories.
        requireView().findViewById<View>(R.id.offline_layout).visibility =
            if (NetworkUtils.isConnected(requireContext()))
                View.GONE
            else
                View.VISIBLE
    }

    override fun createAdapter(dataSource: PositionalDataSource<LiveTv>): LiveTvPageListAdapter = LiveTvPageListAdapter(
        dataSource
    )

    override fun onItemClick(item: LiveTv) {
        val dataList = (itemAdapter as LiveTvPageListAdapter).dataList
        // The index comes from indexOf on the adapter's list, so an item missing from that list is
        // passed as -1.
        val playObject = LiveTvPlayObject(dataList, dataList.indexOf(item))
        PlayerUtils.play(activity as AbsActivity, playObject)
    }

    override fun onCategories(data: List<AbsHomeViewModel.PagedCategory<LiveTv>>) {
        if (data.isEmpty()) {
            onEmptyData.invoke()
        } else {
            super.onCategories(data)
        }

        // The empty-state container is shown only when the list is empty and the device is online.
        // When offline, the banner from initViews covers this case.
        requireView().findViewById<FrameLayout>(R.id.empty_fragment_container).visibility = if (data.isEmpty() && NetworkUtils.isConnected(requireContext()))
            View.VISIBLE
        else
            View.GONE

        // The content layout hides on empty data whatever the connectivity.
        requireView().findViewById<LinearLayout>(R.id.not_empty_layout).visibility = if (data.isEmpty())
            View.GONE
        else
            View.VISIBLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        requireView().findViewById<View>(R.id.offline_layout).findViewById<ImageView>(R.id.offline_image).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
                    this@LiveTvFragment.resources.getDimensionPixelSize(R.dimen.padding_xlarge)
                } else {
                    0
                }
        }
        super.onConfigurationChanged(newConfig)
    }


    companion object {
        private const val GRID_SIZE = 3

        fun create(): LiveTvFragment = LiveTvFragment()
    }

    /**
     * Each call commits a new replace, so repeated empty results swap in a fresh
     * EmptyLiveTvCategoriesFragment each time.
     */
    private fun setupEmptyFragment() {
        childFragmentManager.beginTransaction()
            .replace(tv.startupshop.android.R.id.empty_fragment_container, EmptyLiveTvCategoriesFragment())
            .commit()
    }
}
