/*
 * Lists live TV channels whose holders all share the useDynamicSize flag given at construction,
 * while binding is left to AbsSimpleAdapter.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.entity.LiveTv
import io.norvaza.startupshow.ui.viewholder.LiveTvItemViewHolder

class LiveTvListAdapter(val useDynamicSize: Boolean = true) :
    AbsSimpleAdapter<LiveTv, LiveTvItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveTvItemViewHolder {
        return LiveTvItemViewHolder(LayoutInflater.from(parent.context), parent, useDynamicSize)
    }
}
