/*
 * Shows a paged list of favorite items and lets a long press take an item out of favorites.
 * initViewModels gets a data source from viewModel for its current order, and initAdapter wraps it
 * in an adapter built by the subclass's createAdapter. It then wires the load, click and
 * long-click callbacks and a filter on isFavorite before handing the adapter to setAdapter.
 * Setting order repeats that build with the reordered source. On refresh, the subclass first drops
 * items removed elsewhere and then the adapter is invalidated.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.paging.AbsPositionalDataSource
import io.norvaza.core.utils.LifecycleBuffer
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.viewmodel.favorite.AbsFavoriteViewModel
import io.norvaza.core.viewmodel.update.favorite.AbsUpdateFavoriteViewModel
import io.norvaza.data.enumes.SortOrders
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.base.IPhonePagingAdapter
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import io.norvaza.startupshow.ui.fragment.home.empty.IEmptyFragment
import tv.startupshop.android.R

abstract class AbsFavoriteFragment<T, AD : IPhonePagingAdapter<T>>(
  @LayoutRes layout: Int,
  refreshOnResume: Boolean
) : AbsRefreshableFragment(layout, refreshOnResume), ScrollableFragment, IEmptyFragment
    where T : Identifiable, T : Favorable {

  var isEmpty: Boolean = false

  // setup by viewModels
  protected abstract val viewModel: AbsFavoriteViewModel<T>
  protected abstract val favoriteViewModel: AbsUpdateFavoriteViewModel<T>
  // Set in initViewModels, so initViewModels must run before refresh or before any subclass reads
  // the buffer.
  protected lateinit var buffer: LifecycleBuffer

  // adapters
  protected lateinit var itemAdapter: AD

  // data load callback
  var onDataLoaded: ((List<T>) -> Unit)? = null
  override var onEmptyData: () -> Unit = {}

  override fun initViewModels() {
    buffer = LifecycleBuffer.get(this)
    // The source is built for the order the view model already holds, so the order getter stays in
    // line with what is shown.
    val dataSource = viewModel.getDataSource(true, viewModel.order)
    initAdapter(dataSource)
  }

  override fun initViews() {
    if (!NetworkUtils.isConnected(requireContext())) {
      (activity as AbsActivity).errorDialog?.showDataErrorAlert(
        requireContext(),
        DataErrorType.ConnectionError
      )
    }
  }

  override fun refresh() {
    // Removal runs before invalidate, so the adapter has already dropped those items when it
    // reloads.
    checkFavoriteRemove()
    itemAdapter.invalidate()
  }

  protected abstract fun checkFavoriteRemove()

  override fun scrollToTop() {
    view?.findViewById<RecyclerView>(R.id.recycler_view)?.smoothScrollToPosition(0)
  }

  protected abstract fun setAdapter(adapter: AD)

  private fun initAdapter(dataSource: AbsPositionalDataSource<T>) {
    itemAdapter = createAdapter(dataSource)
    itemAdapter.setOnDataLoaded(::onDataLoaded)
    itemAdapter.onClick = ::onItemClick
    itemAdapter.onLongClick = ::onItemLongClick
    // Only items whose isFavorite is true pass the adapter filter, matching the flag flipped on
    // long click.
    itemAdapter.filterFunction = { it.isFavorite }
    setAdapter(itemAdapter)
  }

  protected abstract fun createAdapter(dataSource: AbsPositionalDataSource<T>): AD

  // An assigned onDataLoaded callback takes over completely, and the default steps below are
  // skipped. Otherwise, an empty list while online calls onEmptyData, but an empty list while
  // offline does not. In both of those cases the parent HomeFragment or AllFavoriteFragment is
  // told to stop its loading state.
  private fun onDataLoaded(data: List<T>) {
    if (onDataLoaded != null) {
      onDataLoaded?.invoke(data)
    } else {
      val context = context
      if (context != null && data.isEmpty() && NetworkUtils.isConnected(context)) {
        onEmptyData.invoke()
      }
      val pFragment = parentFragment
      when (pFragment) {
        is HomeFragment -> pFragment.handleLoading(false)
        is AllFavoriteFragment -> pFragment.handleLoading(false)
      }
    }
  }

  protected abstract fun onItemClick(item: T)

  // When offline, nothing changes and the connection error alert is shown instead.
  private fun onItemLongClick(item: T) {
    if (NetworkUtils.isConnected(requireContext())) {
      favoriteViewModel.toggleFavorite(item)
      // The local flag is flipped so the toast reports the new state and the item no longer passes
      // the isFavorite filter.
      item.isFavorite = !item.isFavorite
      itemAdapter.remove(item)
      ToastUtils.showFavoriteToast(requireContext(), item)
    } else {
      (activity as AbsActivity).errorDialog?.showDataErrorAlert(
        requireContext(),
        DataErrorType.ConnectionError
      )
    }
  }

  var order: SortOrders
    get() = viewModel.order
    set(value) {
      // Each new order builds a fresh adapter and passes it to setAdapter again.
      initAdapter(viewModel.setOrder(value))
    }
}
