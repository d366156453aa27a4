/*
 * Holds a time-slot header cell along the top of the TV guide. Its width is set in pixels and its
 * text comes from a date.
 */
package io.norvaza.startupshow.ui.viewholder.tvguide

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.TimeUtils
import io.norvaza.startupshow.R
import java.util.Date

class TvGuideTopHeaderViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.tv_guide_top_header_item, parent, false)
) {

    fun setWidth(value: Int) {
        itemView.layoutParams.width = value
    }

    /**
     * The inflated root view must itself be a TextView for this cast to succeed.
     */
    fun setDate(date: Date) {
        (itemView as TextView).text = TimeUtils.getTimeString(date)
    }
}
