/*
 * Paging adapter for items that are both Identifiable and CardViewable, pairing the card view
 * holder with range loading from a PositionalDataSource. Pages default to 20 items. Width
 * adjustment is off unless requested, and showAdditionalInfo is never set on the holders here.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PositionalDataSource
import androidx.paging.PositionalDataSource.LoadRangeCallback
import androidx.paging.PositionalDataSource.LoadRangeParams
import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.compareIdentifiable
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.ui.adapter.base.IPhonePagingAdapter
import io.norvaza.startupshow.ui.viewholder.CardViewableViewHolder

/**
 * Identifiable lets compareIdentifiable be handed to PagingAdapter, and CardViewable lets T fill
 * CardViewableViewHolder.
 */
class CardViewablePagingAdapter<T>(private val positionalDataSource: PositionalDataSource<T>,
                                   private val setAdjustWidth: Boolean = false,
                                   limit: Int = 20)
    : PagingAdapter<T, CardViewableViewHolder<T>>(limit, ::compareIdentifiable),
    IPhonePagingAdapter<T>
        where T : Identifiable, T : CardViewable {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewableViewHolder<T> {
        val inflater = LayoutInflater.from(parent.context)
        return CardViewableViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: CardViewableViewHolder<T>, position: Int) {
        super.onBindViewHolder(holder, position)
        // The listeners capture the item bound at this position, and a position with no loaded
        // item is skipped without error.
        dataList.getOrNull(position)
                ?.let {
                    holder.setOnClickListener { onClick(it) }
                    holder.setOnLongClickListener { onLongClick(it) }
                }

        if (setAdjustWidth) {
            holder.setAdjustWidth()
        }
    }

    override fun load(limit: Int, offset: Int, callback: (List<T>) -> Unit) {
        // Example: offset 40 with the default limit 20 becomes LoadRangeParams(40, 20), which
        // covers positions 40 to 59.
        positionalDataSource.loadRange(LoadRangeParams(offset, limit),
                                       object : LoadRangeCallback<T>() {
                                           override fun onResult(data: MutableList<T>) {
                                               callback.invoke(data)
                                           }
                                       })
    }

    /**
     * The defaults do nothing, so taps are ignored until a caller assigns these. The bind
     * listeners read the property at tap time, so a later assignment also reaches holders that are
     * already bound.
     */
    override var onClick: (T) -> Unit = {}

    override var onLongClick: (T) -> Unit = {}

}
