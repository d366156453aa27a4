/*
 * Base fragment that shows search results in a grid. It keeps the IDs of the last result so the
 * grid can be reloaded by ID instead of running the search again. A search sends an escaped
 * keyword to viewModel. Results come back through resultLiveData into onSearchResult, which stores
 * the IDs and fills the adapter. A long press toggles an item's favorite state, but only when a
 * network connection exists. Subclasses supply the adapter, both view models, the column count and
 * the click action.
 */
package io.norvaza.startupshow.ui.fragment.search

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.search.AbsSearchViewModel
import io.norvaza.core.viewmodel.update.favorite.AbsUpdateFavoriteViewModel
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.decorations.VerticalGridItemDecoration
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import io.norvaza.startupshow.utils.objects.showNothingFoundDialog

abstract class AbsSearchGridFragment<T, E : AbsSimpleAdapter.ViewHolder<T>> :
    AbsRefreshableFragment(R.layout.fragment_recycler_view), ISearchGridFragment, ScrollableFragment
        where T : Identifiable, T : Favorable {

    companion object {
        private const val DOT_CODE     = ""
        private const val PERCENT_CODE = "%2525"
        private const val SLASH_CODE   = "%252F"
    }

    protected var keyword: String? = null
    // Replaced by each search result. When it is not empty, initViews reloads these items instead
    // of repeating the keyword search.
    override val ids: MutableList<String> = mutableListOf()
    // Runs only after a non-empty result has been given to the adapter. It is not called when
    // nothing is found.
    protected var onSearchCallback: () -> Unit = { }

    override fun initViewModels() {
        viewModel.resultLiveData.handle(this, ::onSearchResult)
    }

    override fun initViews() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), getGridSize())
        recyclerView.adapter = itemGridAdapter.apply {
            setOnClickListener(::onItemClick)
            setOnLongClickListener(::onItemLongClick)
        }
        // Any touch on the grid hides the soft keyboard.
        recyclerView.setOnTouchListener { _, _ ->
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
        val padding = recyclerView.resources.getDimensionPixelSize(R.dimen.padding_normal)
        // Clears decorations left by an earlier initViews call, so spacing is not added twice when
        // the view is rebuilt.
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        recyclerView.addItemDecoration(VerticalGridItemDecoration(padding, getGridSize()))
        // Restores content when the view is rebuilt: stored IDs take priority over the keyword,
        // and with neither, no request is made.
        if (ids.isNotEmpty()) viewModel.updateById(ids, false)
        else keyword?.let(::performSearch)
    }

    override fun performSearch(keyword: String) {
        this.keyword = keyword
        // The keyword is stored as typed, and only the escaped form goes to the view model.
        viewModel.search(keyword.codeSymbols(), true)
    }

    override fun scrollToTop() {
        view!!.findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
    }

    private fun onSearchResult(data: List<T>) {
        // IDs are replaced even for an empty result. The adapter is not updated then, so it keeps
        // the previous items while the stored IDs are cleared.
        ids.setAll(data.mapTo(mutableListOf()) { it.id })
        if (data.isEmpty()) requireContext().showNothingFoundDialog()
        else {
            itemGridAdapter.update(data)
            onSearchCallback()
        }
    }

    // Fetches the items of the last result again by ID; the keyword is not used.
    override fun refresh() = viewModel.updateById(ids, false)

    private fun onItemLongClick(item: T) {
        if (NetworkUtils.isConnected(requireContext())) {
            favoriteViewModel.toggleFavorite(item)
            // The local flag is flipped right after the request, so the grid and toast show the
            // new state without waiting for the view model.
            item.isFavorite = !item.isFavorite
            itemGridAdapter.updateItem(item)
            ToastUtils.showFavoriteToast(requireContext(), item)
            return
        }
        (activity as AbsActivity).errorDialog?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
    }

    // Replaces '.', '%' and '/' in the query with their coded forms
    private fun String.codeSymbols(): String {
        // Builds the result one character at a time, e.g. "a/b" becomes "a" + SLASH_CODE + "b".
        // Surrounding whitespace is trimmed only after the replacement.
        var keyword = ""
        for (i in 0..this.lastIndex)
            keyword +=
                when (val ch = this[i]) {
                    '.'  -> DOT_CODE
                    '%'  -> PERCENT_CODE
                    '/'  -> SLASH_CODE
                    else -> ch
                }
        return keyword.trim()
    }

    protected abstract val itemGridAdapter: AbsSimpleAdapter<T, E>
    protected abstract val viewModel: AbsSearchViewModel<T>
    protected abstract val favoriteViewModel: AbsUpdateFavoriteViewModel<T>

    // Column count, used for both the layout manager and the spacing decoration.
    protected abstract fun getGridSize(): Int
    abstract fun onItemClick(item: T)
}
