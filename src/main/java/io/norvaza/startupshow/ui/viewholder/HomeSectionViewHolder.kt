/*
 * Shows one home-screen section as a title above a horizontal card list. init sets up the list's
 * horizontal layout manager and item spacing once per holder. update(category, ...) builds a fresh
 * CardViewablePagingAdapter over the category's data source on every bind. update(item) and
 * invalidate forward to the current adapter and do nothing before the first bind.
 */
package io.norvaza.startupshow.ui.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.viewmodel.home.AbsHomeViewModel
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import kotlinx.android.synthetic.main.home_section_item_layout.view.*

class HomeSectionViewHolder<T>(
    val context: Context,
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.home_section_item_layout, parent, false))
        where T : Identifiable, T : CardViewable {

    // Exists only after update(category, ...) has run. The isInitialized checks below guard calls
    // made before that.
    private lateinit var adapter: CardViewablePagingAdapter<T>

    init {
        itemView.recycler_view.apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            // The dimension is converted to pixels and truncated to an int for the decoration's
            // spacing.
            val padding = resources.getDimension(R.dimen.padding_normal).toInt()
            addItemDecoration(HorizontalListItemDecoration(padding))
        }
    }

    fun update(
        category: AbsHomeViewModel.PagedCategory<T>,
        onClick: (T) -> Unit,
        onLongClick: (T) -> Unit
    ) {
        // A new adapter replaces any previous one on each bind, so later item updates reach only
        // the latest category's adapter.
        adapter = CardViewablePagingAdapter(category.dataSource).apply {
            this.onClick = onClick
            this.onLongClick = onLongClick
        }

        with(itemView) {
            title.text = category.category.title
            recycler_view.adapter = adapter
        }
    }

    fun update(item: T) {
        // Before the first bind there is no adapter, so the call is ignored.
        if (::adapter.isInitialized) {
            adapter.update(item)
        }
    }

    fun invalidate() {
        if (::adapter.isInitialized) {
            adapter.invalidate()
        }
    }
}
