/*
 * Shows a paged four-column grid of cards for one category, while a subclass supplies the list and
 * favorite view models and the tap action. The category set before the fragment starts drives the
 * whole chain: the view model turns it into a data source, the data source feeds the paging
 * adapter, and the adapter fills the grid. Without a category the adapter is never built, and only
 * the offline or online visibility is applied. A long press toggles an item's favorite state, but
 * only while the device is connected.
 */
package io.norvaza.startupshow.ui.fragment.home.grid

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.viewmodel.grid.AbsGridViewModel
import io.norvaza.core.viewmodel.update.favorite.AbsUpdateFavoriteViewModel
import io.norvaza.data.entity.category.Category
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.ui.decorations.VerticalGridItemDecoration
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import androidx.paging.PositionalDataSource

abstract class AbsGridFragment<T> : AbsRefreshableFragment(R.layout.fragment_recycler_view), ScrollableFragment
    where T : Identifiable, T : CardViewable {

    // Only initAdapter assigns this, so it stays uninitialized when no category was set, and
    // refresh checks for that before using it.
    private lateinit var cardViewableAdapter: CardViewablePagingAdapter<T>

    protected var category: Category? = null

    protected abstract val viewModel: AbsGridViewModel<T>

    protected abstract val favoriteViewModel: AbsUpdateFavoriteViewModel<T>

    override fun initViewModels() {
        // With no category there is no data source, so the adapter is left unset.
        category?.let { category ->
            initAdapter(viewModel.getDataSource(category, true))
        }
    }

    override fun initViews() {
        // Connectivity is checked only here: offline shows the offline layout and hides the list,
        // and online does the reverse.
        requireView().findViewById<View>(R.id.offline_layout).visibility =
            if (NetworkUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
            if (NetworkUtils.isConnected(requireContext())) View.VISIBLE else View.GONE

        // The adapter only exists once a category has been set
        if (category == null) {
            return
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(context, GRID_SIZE)
            adapter = cardViewableAdapter
            resources.getDimensionPixelSize(R.dimen.padding_normal).let { padding ->
                val smallPadding = resources.getDimensionPixelSize(R.dimen.padding_smaller)
                // The sides get the small padding and the bottom gets the normal padding, while
                // the decoration spaces the GRID_SIZE columns using the normal padding.
                setPaddingRelative(smallPadding, 0, smallPadding, padding)
                addItemDecoration(VerticalGridItemDecoration(padding, GRID_SIZE))
            }
        }
        // Loading stays on until the adapter's data-loaded callback in initAdapter turns it off.
        handleLoading(true)
    }

    override fun refresh() {
        if (::cardViewableAdapter.isInitialized) {
            // Invalidating makes the adapter reload its pages from the data source.
            cardViewableAdapter.invalidate()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val offlineLayout = requireView().findViewById<View>(R.id.offline_layout)
        val image = offlineLayout.findViewById<ImageView>(R.id.offline_image)
        (image.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)
                resources.getDimensionPixelSize(R.dimen.padding_xlarge)
            else
                0
        super.onConfigurationChanged(newConfig)
    }

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
    }

    protected abstract fun onItemClick(item: T)

    private fun initAdapter(dataSource: PositionalDataSource<T>) {
        cardViewableAdapter = CardViewablePagingAdapter<T>(dataSource, true).apply {
            onClick = this@AbsGridFragment::onItemClick
            onLongClick = this@AbsGridFragment::onItemLongClick
            setOnDataLoaded {
                handleLoading(false)
            }
        }
    }

    private fun onItemLongClick(item: T) {
        if (NetworkUtils.isConnected(requireContext())) {
            // The view model is told first, and then the item's own flag is flipped, so the card
            // updated below shows the new state without waiting for a reload.
            item.apply {
                favoriteViewModel.toggleFavorite(this)
                isFavorite = !this.isFavorite
            }
            cardViewableAdapter.update(item)
            ToastUtils.showFavoriteToast(requireContext(), item)
        } else {
            (activity as AbsActivity).errorDialog?.showDataErrorAlert(
                requireContext(), DataErrorType.ConnectionError
            )
        }
    }

    companion object {
        /**
         * This column count is shared by the layout manager and the item decoration, so the
         * spacing matches the columns.
         */
        private const val GRID_SIZE = 4
    }
}
