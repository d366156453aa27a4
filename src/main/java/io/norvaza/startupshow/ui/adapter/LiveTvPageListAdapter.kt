/*
 * Shows LiveTv items that are fetched page by page from a PositionalDataSource. PagingAdapter
 * requests rows through load, which passes the offset and page size on to the source and returns
 * its result through the callback. On bind, each row's click and long click are wired to the
 * replaceable onClick and onLongClick lambdas.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PositionalDataSource

import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.compareIdentifiable
import io.norvaza.data.entity.LiveTv
import io.norvaza.startupshow.ui.adapter.base.IPhonePagingAdapter
import io.norvaza.startupshow.ui.viewholder.LiveTvItemViewHolder

class LiveTvPageListAdapter(
    private val positionalDataSource: PositionalDataSource<LiveTv>,
    private val useDynamicSize: Boolean = true,
    limit: Int = 20
) : PagingAdapter<LiveTv, LiveTvItemViewHolder>(limit, ::compareIdentifiable), IPhonePagingAdapter<LiveTv> {

    override var onLongClick: (LiveTv) -> Unit = {}

    override var onClick: (LiveTv) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveTvItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return LiveTvItemViewHolder(inflater, parent, useDynamicSize)
    }

    override fun onBindViewHolder(holder: LiveTvItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // getOrNull returns early when the position has no loaded item yet, so no listeners are
        // set instead of an exception being thrown.
        val data = dataList.getOrNull(position) ?: return
        holder.setOnClickListener { onClick(data) }
        holder.setOnLongClickListener { onLongClick(data) }
    }

    override fun load(limit: Int, offset: Int, callback: (List<LiveTv>) -> Unit) {
        // LoadRangeParams takes the start position first and the size second, so offset 40 with
        // limit 20 asks for items 40 to 59.
        positionalDataSource.loadRange(
            PositionalDataSource.LoadRangeParams(offset, limit),
            object : PositionalDataSource.LoadRangeCallback<LiveTv>() {
                override fun onResult(data: List<LiveTv>) {
                    callback.invoke(data)
                }
            }
        )
    }
}
