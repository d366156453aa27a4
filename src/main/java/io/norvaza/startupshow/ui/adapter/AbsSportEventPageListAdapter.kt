/*
 * Abstract base for paging lists of SportEvent, where each subclass only creates view holders.
 * load answers page requests by handing offset and limit to the wrapped PositionalDataSource and
 * returning its list through the callback. Each bind looks up the event at that position and links
 * the holder's click and long-click to the replaceable onClick and onLongClick lambdas.
 */
package io.norvaza.startupshow.ui.adapter

import androidx.paging.PositionalDataSource
import androidx.paging.PositionalDataSource.LoadRangeCallback
import androidx.paging.PositionalDataSource.LoadRangeParams
import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.adapter.PagingAdapter.ViewHolder
import io.norvaza.core.utils.compareIdentifiable
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.ui.adapter.base.IPhonePagingAdapter

abstract class AbsSportEventPageListAdapter<VH : ViewHolder<SportEvent>>(private val positionalDataSource: PositionalDataSource<SportEvent>,
                                                                         limit: Int = 30)
    : PagingAdapter<SportEvent, VH>(limit, ::compareIdentifiable),
    IPhonePagingAdapter<SportEvent> {

    override fun onBindViewHolder(holder: VH,
                                  position: Int) {
        super.onBindViewHolder(holder,
                               position)
        // getOrNull skips the listener setup when the position has no loaded item, so binding
        // ahead of a loaded page does not throw.
        dataList.getOrNull(position)?.let {
            holder.setOnClickListener { onClick(it) }
            holder.setOnLongClickListener { onLongClick(it) }
        }
    }

    override var onClick: (SportEvent) -> Unit = {}

    override var onLongClick: (SportEvent) -> Unit = {}

    override fun load(limit: Int,
                      offset: Int,
                      callback: (List<SportEvent>) -> Unit) {
        // LoadRangeParams takes start position first and size second, so with the default limit 30
        // and offset 60 the source is asked for positions 60 to 89.
        positionalDataSource.loadRange(LoadRangeParams(offset,
                                                       limit),
                                       object : LoadRangeCallback<SportEvent>() {
                                           override fun onResult(data: MutableList<SportEvent>) {
                                               callback.invoke(data)
                                           }
                                       })
    }
}
