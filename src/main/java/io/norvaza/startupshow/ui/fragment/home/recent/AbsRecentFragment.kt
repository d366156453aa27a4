/*
 * Shows a list of recent entries that are both identifiable and favorable. initViewModels builds
 * the adapter, requests recent data and observes the results, initViews attaches that adapter to
 * the recycler view, and refresh requests the data again. Each loaded list goes into the adapter
 * and then either to the external callback or to the default empty-dialog and parent-loading
 * handling. Long presses toggle an entry's favorite state, but only while the device is online.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.LifecycleBuffer
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.viewmodel.recent.AbsRecentViewModel
import io.norvaza.core.viewmodel.update.favorite.AbsUpdateFavoriteViewModel
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.utils.objects.showEmptyRecentDialog

abstract class AbsRecentFragment<T>(
    contentLayoutId: Int, refreshOnResume: Boolean
) : AbsRefreshableFragment(contentLayoutId, refreshOnResume) where T : Identifiable, T : Favorable {

    protected abstract val recentViewModel: AbsRecentViewModel<T>
    protected abstract val favoriteViewModel: AbsUpdateFavoriteViewModel<T>
    protected abstract val itemAdapter: AbsSimpleAdapter<T, *>
    protected lateinit var buffer: LifecycleBuffer
    /**
     * When set, this callback receives every loaded list in place of the default handling in
     * onDataLoaded.
     */
    var onDataLoaded: ((List<T>) -> Unit)? = null

    override fun initViewModels() {
        // The adapter is built before the observer is registered, because the result handler
        // pushes items straight into itemAdapter.
        initAdapter()
        buffer = LifecycleBuffer.get(this)
        recentViewModel.getRecent()
        recentViewModel.resultLiveData.handle(this, { items ->
            itemAdapter.update(items)
            onDataLoaded(items)
        }, onLoading = {})
    }

    protected abstract fun initAdapter()

    override fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = this@AbsRecentFragment.itemAdapter
        }
    }

    override fun refresh() {
        recentViewModel.getRecent()
    }

    protected abstract fun onItemClick(item: T)

    protected fun onDataLoaded(data: List<T>) {
        when (val dataCallback = onDataLoaded) {
            null -> {
                // With no callback, the parent fragment must be a RecentFragment, or the cast
                // throws. The empty dialog is skipped while the fragment is detached, since
                // context is then null.
                if (data.isEmpty()) context?.showEmptyRecentDialog()
                (parentFragment as RecentFragment).handleLoading(false)
            }
            else -> {
                dataCallback.invoke(data)
            }
        }
    }

    protected fun onItemLongClick(item: T) {
        val context = requireContext()
        // When offline nothing is toggled, and the host activity, cast to AbsActivity, shows a
        // connection error if its errorDialog exists.
        if (NetworkUtils.isConnected(context)) {
            item.also {
                // The view model gets the item before its flag flips; the adapter row and toast
                // then read the new value.
                favoriteViewModel.toggleFavorite(it)
                it.isFavorite = !it.isFavorite
                itemAdapter.updateItem(item)
                ToastUtils.showFavoriteToast(requireContext(), it)
            }
        } else {
            (activity as AbsActivity).errorDialog
                ?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
        }
    }
}
