/*
 * Shows the user's favorite TV show episodes as a paged vertical list inside a HomeFragment.
 * initViewModels builds the adapter from the view model's data source, and initViews then attaches
 * it. Because episodeAdapter is lateinit, initViews reaches the online branch safely only after
 * initViewModels has run. The parent's loading indicator is switched on in initViews and switched
 * off by the adapter's data-loaded callback. An empty first result fires onEmptyData.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.paging.PositionalDataSource
import androidx.recyclerview.widget.LinearLayoutManager
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.viewmodel.favorite.FavoriteTvShowEpisodeViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.TvShowEpisodePagingAdapter
import io.norvaza.startupshow.ui.decorations.VerticalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import io.norvaza.startupshow.ui.fragment.home.empty.IEmptyFragment
import kotlinx.android.synthetic.main.fragment_recycler_view.*
import kotlinx.android.synthetic.main.fragment_recycler_view.view.*

class TvShowFavoriteEpisodesFragment : AbsRefreshableFragment(R.layout.fragment_recycler_view),
    IEmptyFragment, ScrollableFragment {

    companion object {
        fun create(): TvShowFavoriteEpisodesFragment {
            return TvShowFavoriteEpisodesFragment()
        }
    }

    // Created lazily on first access, using the appViewModelFactory supplied by the base class.
    private val viewModel: FavoriteTvShowEpisodeViewModel by viewModels {
        appViewModelFactory
    }

    // Assigned only in initAdapter, so refresh checks isInitialized before using it.
    private lateinit var episodeAdapter: TvShowEpisodePagingAdapter

    // Does nothing by default; the host replaces it to react when the loaded list is empty.
    override var onEmptyData: () -> Unit = {}

    override fun initViewModels() {
        initAdapter(viewModel.getDataSource(true))
    }

    override fun initViews() {
        // When offline, this branch shows the activity's error alert (skipped if errorDialog is
        // null) and the offline layout. The recycler view is never configured and no adapter is
        // attached.
        if (!NetworkUtils.isConnected(requireContext())) {
            (activity as AbsActivity).errorDialog
                    ?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)

            offline_layout.visibility = View.VISIBLE
        } else {
            offline_layout.visibility = if (NetworkUtils.isConnected(requireContext())) {
                View.GONE
            } else {
                View.VISIBLE
            }
            recycler_view.visibility = if (NetworkUtils.isConnected(requireContext())) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // One episode per row, with padding_xgiant spacing between items; the dimension is
            // truncated to whole pixels.
            recycler_view.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = episodeAdapter

                val listItemSpacing = resources.getDimension(R.dimen.padding_xgiant).toInt()
                addItemDecoration(VerticalListItemDecoration(listItemSpacing))
            }
            // Show loading until the adapter reports loaded data
            (parentFragment as HomeFragment).handleLoading(true)
        }
    }

    // The offline image gets a padding_xlarge bottom margin only when the orientation is
    // ORIENTATION_UNDEFINED; any other orientation sets it to 0.
    override fun onConfigurationChanged(newConfig: Configuration) {
        offline_layout.offline_image.also {
            val mlp = it.layoutParams as ViewGroup.MarginLayoutParams

            mlp.bottomMargin = if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
                resources.getDimensionPixelSize(R.dimen.padding_xlarge)
            } else {
                0
            }
        }

        super.onConfigurationChanged(newConfig)
    }

    // Invalidating the adapter makes it reload from its data source. This is a no-op before
    // initViewModels has built the adapter.
    override fun refresh() {
        if (::episodeAdapter.isInitialized) {
            episodeAdapter.invalidate()
        }
    }

    // Wraps the data source in a paging adapter. The adapter's load callback ends the parent's
    // loading state and reports an empty result.
    private fun initAdapter(dataSource: PositionalDataSource<TvShow.Episode>) {
        episodeAdapter = TvShowEpisodePagingAdapter(true, dataSource).apply {
            setOnDataLoaded {
                if (it.isEmpty()) {
                    onEmptyData()
                }

                // Stop loading
                (parentFragment as? HomeFragment)?.handleLoading(false)
            }

            // Throws if the host activity is not an AbsActivity.
            init(activity as AbsActivity)
        }
    }

    // Smoothly scrolls back to the first item.
    override fun scrollToTop() {
        recycler_view.smoothScrollToPosition(0)
    }
}
