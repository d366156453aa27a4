/*
 * Binds a season header row in the downloads list. The title is formatted from the item's title
 * through a season string resource. The menu icon is set to a delete icon, and its clicks go to
 * the callback given to setOnMenuClickListener.
 */
package io.norvaza.startupshow.ui.viewholder.download

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R

/**
 * The view holder for a season.
 */
class DownloadSeasonViewHolder constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbsSimpleAdapter.ViewHolder<Identifiable>(R.layout.downloaded_season_item_layout, inflater, parent), MenuViewHolder {
    override fun update(item: Identifiable) {
        // The item's title fills the format argument of the details_season string.
        itemView.findViewById<TextView>(R.id.title_text).text = itemView.context.getString(R.string.details_season, item.title)
        itemView.findViewById<ImageView>(R.id.menu_image).setImageResource(R.drawable.ic_delete)
    }

    override fun setOnMenuClickListener(onClick: () -> Unit) {
        itemView.findViewById<ImageView>(R.id.menu_image).setOnClickListener { onClick() }
    }
}
