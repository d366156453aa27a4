/*
 * Shows sport events for the selected category in a paged list and, when views are set up, swaps
 * between an offline and an online layout based on the current connection. Picking a category sets
 * whether logos are shown before the base class handles the selection, so an adapter built during
 * that call gets the current flag. Tapping an event passes it to PlayerUtils along with the
 * hosting activity. Both view models are created lazily through appViewModelFactory.
 */
package io.norvaza.startupshow.ui.fragment.home.category

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.viewmodel.home.AbsHomeViewModel
import io.norvaza.core.viewmodel.home.HomeSportEventViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteSportEventViewModel
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.SportEventPageListAdapter
import io.norvaza.startupshow.utils.objects.PlayerUtils

import androidx.paging.PositionalDataSource

class SportEventFragment : AbsCategoryFragment<SportEvent>(R.layout.fragment_sportevent) {
    /**
     * Updated on each category selection and read only when an adapter is created.
     */
    private var shouldShowLogos = false

    override val viewModel: HomeSportEventViewModel by viewModels { appViewModelFactory }
    override val favoriteViewModel: UpdateFavoriteSportEventViewModel by viewModels { appViewModelFactory }

    override fun initViews() {
        // Connectivity is checked once for each layout, and the two layouts get opposite
        // visibilities.
        requireView().findViewById<View>(R.id.offline_layout).visibility =
            if (NetworkUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.online_layout).visibility =
            if (NetworkUtils.isConnected(requireContext())) View.VISIBLE else View.GONE

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
        }
    }

    override fun createAdapter(dataSource: PositionalDataSource<SportEvent>): SportEventPageListAdapter {
        // The Boolean is passed by value, so later changes to shouldShowLogos do not reach an
        // adapter that already exists.
        return SportEventPageListAdapter(dataSource,shouldShowLogos)
    }

    override fun onItemClick(item: SportEvent) {
        // The cast fails if the fragment has no activity or its host is not an AbsActivity.
        PlayerUtils.play((activity as AbsActivity), (item))
    }

    override fun onCategorySelected(pagedCategory: AbsHomeViewModel.PagedCategory<SportEvent>) {
        // Channel logos are only shown for the "all sports" category
        shouldShowLogos = pagedCategory.category.id == ALL_SPORTS_CATEGORY_ID
        // The flag is assigned before the base call so that any adapter created inside it sees the
        // new value.
        super.onCategorySelected(pagedCategory)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The image is looked up inside offline_layout, so its id only needs to be unique there.
        val layoutParams = requireView().findViewById<View>(R.id.offline_layout).findViewById<ImageView>(R.id.offline_image).layoutParams as ViewGroup.MarginLayoutParams
        // Only an undefined orientation gets the xlarge bottom margin, and every defined
        // orientation resets it to 0.
        if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.padding_xlarge)
        } else {
            layoutParams.bottomMargin = 0
        }
        super.onConfigurationChanged(newConfig)
    }

    companion object {
        /**
         * This is compared as a string against the selected category's id.
         */
        private const val ALL_SPORTS_CATEGORY_ID = "1001"

        fun create() = SportEventFragment()
    }
}
