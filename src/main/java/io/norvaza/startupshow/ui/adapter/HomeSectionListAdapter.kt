/*
 * Shows a list of paged categories, one HomeSectionViewHolder per category, and forwards click and
 * long-click events from each. Every holder that is created is kept in holderList, so single-item
 * updates and invalidation reach all holders, not just those on screen.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.home.AbsHomeViewModel.PagedCategory
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.ui.viewholder.HomeSectionViewHolder

class HomeSectionListAdapter<T> : RecyclerView.Adapter<HomeSectionViewHolder<T>>()
        where T : Identifiable, T : CardViewable {

    private val holderList = ArrayList<HomeSectionViewHolder<T>>()
    private val dataList = ArrayList<PagedCategory<T>>()
    val data: List<PagedCategory<T>> get() = dataList

    /**
     * Holders receive wrappers that read this property at click time, so a later assignment still
     * takes effect, and null means taps are ignored.
     */
    var onClick: ((item: T) -> Unit)? = null
    var onLongClick: ((item: T) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeSectionViewHolder<T> {
        return HomeSectionViewHolder<T>(
            parent.context,
            LayoutInflater.from(parent.context),
            parent
        ).also { holderList.add(it) }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: HomeSectionViewHolder<T>, position: Int) {
        dataList.getOrNull(position)?.let { category ->
            holder.update(category, { onClick?.invoke(it) }, { onLongClick?.invoke(it) })
        }
    }

    fun update(data: List<PagedCategory<T>>) {
        dataList.setAll(data)
        notifyDataSetChanged()
    }

    /**
     * Pushes one changed item to every holder ever created instead of rebinding rows.
     */
    fun update(item: T) {
        holderList.forEach { holder -> holder.update(item) }
    }

    fun invalidateChildren() {
        holderList.forEach { holder -> holder.invalidate() }
    }
}
