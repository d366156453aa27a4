/*
 * Grid form of the paged sport event adapter. AbsSportEventPageListAdapter does the paging with
 * the given source and a page size that defaults to 30. This class only inflates grid cells.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PositionalDataSource

import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.ui.viewholder.SportEventGridItemViewHolder

class SportEventGridPageListAdapter(
    positionalDataSource: PositionalDataSource<SportEvent>,
    limit: Int = 30,
    private val useDynamicSize: Boolean
) : AbsSportEventPageListAdapter<SportEventGridItemViewHolder>(
    positionalDataSource, limit
) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SportEventGridItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // useDynamicSize is passed unchanged to every grid cell this adapter creates.
        return SportEventGridItemViewHolder(inflater, parent, useDynamicSize)
    }
}
