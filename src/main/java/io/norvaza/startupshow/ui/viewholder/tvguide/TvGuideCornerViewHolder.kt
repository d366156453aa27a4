/*
 * Holds the fixed corner cell of the TV guide grid. It inflates a layout and binds no data.
 */
package io.norvaza.startupshow.ui.viewholder.tvguide

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.startupshow.R

class TvGuideCornerViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.tv_giude_corner_item, parent, false)
)
