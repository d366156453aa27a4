/*
 * Shows an unpaged list of SportEvent items through AbsSimpleAdapter, reusing the grid item view
 * holder; only view creation is defined here.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.ui.viewholder.SportEventGridItemViewHolder

class SportEventListAdapter(
    private val useDynamicSize: Boolean = true
) : AbsSimpleAdapter<SportEvent, SportEventGridItemViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SportEventGridItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Here dynamic sizing defaults to true, while the paged grid adapter requires the caller
        // to pass it.
        return SportEventGridItemViewHolder(inflater, parent, useDynamicSize)
    }
}
