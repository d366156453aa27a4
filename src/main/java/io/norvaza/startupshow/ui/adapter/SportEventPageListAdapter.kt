/*
 * Row form of the paged sport event adapter, built on AbsSportEventPageListAdapter with the same
 * default page size of 30 as the grid form.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PositionalDataSource

import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.ui.viewholder.SportEventItemViewHolder

class SportEventPageListAdapter(
    private val positionalDataSource: PositionalDataSource<SportEvent>,
    var shouldShowLogos: Boolean = false,
    limit: Int = 30
) : AbsSportEventPageListAdapter<SportEventItemViewHolder>(positionalDataSource, limit) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SportEventItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // shouldShowLogos is read only here, so changing it affects holders created afterwards,
        // not existing ones.
        return SportEventItemViewHolder(inflater, parent, shouldShowLogos)
    }
}
