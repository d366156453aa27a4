/*
 * Shows a paged list of items for one category, picked from a spinner, with refresh, scroll-to-top
 * and a favorite toggle on long-press. initViewModels observes the view model's category list and
 * asks it to update. onCategories fills the spinner and builds an adapter for the current index.
 * Each new selection goes through onCategorySelected into initAdapter, which replaces both
 * itemAdapter and the RecyclerView's adapter. The chosen index survives recreation via the state
 * bundle and the companion's lastSavedItem, which every instance shares. Subclasses supply the
 * view models, the adapter and the item click handling.
 */
package io.norvaza.startupshow.ui.fragment.home.category

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.paging.PositionalDataSource
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.viewmodel.home.AbsHomeViewModel
import io.norvaza.core.viewmodel.home.AbsHomeViewModel.PagedCategory
import io.norvaza.core.viewmodel.update.favorite.AbsUpdateFavoriteViewModel
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.spinner.Spinner
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.base.IPhonePagingAdapter
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import tv.startupshop.android.R

abstract class AbsCategoryFragment<T : Identifiable> constructor(@LayoutRes contentLayoutId: Int) :
    AbsRefreshableFragment(contentLayoutId), ScrollableFragment where T : Favorable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // If the key is absent, -1 is read, which means no restore is pending.
            lastSavedItem = savedInstanceState.getInt(LAST_CHECKED_CATEGORY, -1)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The index saved is the one last applied by the item listener, not the spinner's current
        // value.
        outState.putInt(LAST_CHECKED_CATEGORY, lastItem)
    }

    override fun initViewModels() {
        with(viewModel) {
            categoryLiveData.handle(
                this@AbsCategoryFragment,
                Observer(this@AbsCategoryFragment::onCategories)
            )
            update(true)
        }
    }

    override fun refresh() {
        // itemAdapter is lateinit and is only set once a category has been applied, so until then
        // refresh does nothing.
        if (::itemAdapter.isInitialized)
            itemAdapter.invalidate()
    }

    override fun scrollToTop() {
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.smoothScrollToPosition(0)
    }

    protected open fun onCategories(data: List<PagedCategory<T>>) {
        with(view!!.findViewById<Spinner>(io.norvaza.startupshow.R.id.spinner)) {
            BrandingUtils.color?.let { setDropDownItemBackground(ColorDrawable(it)) }
            setData(data.map { it.category.title })
            // The current selection is kept only if it is valid for the new list; for example,
            // index 5 with three categories falls back to lastSavedItem.
            setSelectedItem(if (selectedItem in 0 until data.size) selectedItem else lastSavedItem)
            // On ACTION_DOWN while offline, this shows the connection error and returns true,
            // which consumes the touch so the spinner does not open.
            setOnClickListener(View.OnTouchListener { _, event ->
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    if (NetworkUtils.isConnected(requireContext())) {
                        performClick()
                        false
                    } else {
                        (activity as AbsActivity).errorDialog?.showDataErrorAlert(
                            context,
                            DataErrorType.ConnectionError
                        )
                        true
                    }
                } else false
            })
            setOnItemSelectedListener { _, position ->
                var selected = position
                if (!NetworkUtils.isConnected(requireContext())) {
                    (activity as AbsActivity).errorDialog?.showDataErrorAlert(
                        context,
                        DataErrorType.ConnectionError
                    )
                }
                // A category saved before recreation takes precedence over the selected one, once
                if (lastSavedItem != -1) {
                    data.getOrNull(lastSavedItem)?.let { onCategorySelected(it) }
                    setSelectedItem(lastSavedItem)
                    selected = lastSavedItem
                } else if (lastItem != selected) {
                    data.getOrNull(selected)?.let { onCategorySelected(it) }
                }
                lastItem = selected
                // Clearing the pending index here means a restored selection is applied only once.
                lastSavedItem = -1
            }
        }
        // At first start lastItem is -1, so getOrNull returns null and no adapter is built until
        // the spinner reports a selection.
        data.getOrNull(lastItem)?.let { initAdapter(it) }
    }

    protected open fun onCategorySelected(pagedCategory: PagedCategory<T>) {

        // The first selection shows no loading state. Later ones show it until the new adapter
        // reports that its data has loaded.
        if (!isInitial)
            handleLoading(true)

        initAdapter(pagedCategory)
        isInitial = false
    }

    /**
     * Each call builds a fresh adapter from the category's data source, wires its callbacks, and
     * shows the offline layout when there is no connection.
     */
    protected fun initAdapter(category: PagedCategory<T>) {
        itemAdapter = createAdapter(category.dataSource).apply {
            setOnDataLoaded { handleLoading(false) }
            onClick = ::onItemClick
            onLongClick = ::onItemLongClick
        }

        view?.findViewById<View>(R.id.offline_layout)?.visibility =
            if (NetworkUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter =
            itemAdapter as RecyclerView.Adapter<*>
    }

    protected abstract val favoriteViewModel: AbsUpdateFavoriteViewModel<T>

    protected abstract val viewModel: AbsHomeViewModel<T>

    protected abstract fun onItemClick(item: T)

    /**
     * Besides asking the view model to toggle, this flips the item's flag locally so the adapter
     * can redraw the row at once.
     */
    private fun onItemLongClick(item: T) {
        if (NetworkUtils.isConnected(requireContext())) {
            favoriteViewModel.toggleFavorite(item)
            item.isFavorite = !item.isFavorite

            itemAdapter.update(item)

            ToastUtils.showFavoriteToast(requireContext(), item)
        } else {
            (activity as AbsActivity).errorDialog?.showDataErrorAlert(
                requireContext(),
                DataErrorType.ConnectionError
            )
        }
    }

    protected abstract fun createAdapter(dataSource: PositionalDataSource<T>): IPhonePagingAdapter<T>

    @Suppress("PropertyName")
    protected lateinit var itemAdapter: IPhonePagingAdapter<T>

    private var isInitial = true

    /**
     * This is the index of the category currently applied, or -1 before any selection.
     */
    internal var lastItem = -1

    companion object {

        /**
         * Because it lives in the companion, this pending restore index is shared by every
         * instance of every subclass.
         */
        internal var lastSavedItem = -1

        private const val LAST_CHECKED_CATEGORY = "LAST CHECKED CATEGORY"
    }
}
