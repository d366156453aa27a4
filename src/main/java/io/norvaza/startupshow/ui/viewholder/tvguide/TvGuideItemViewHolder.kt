/*
 * Holds one programme cell of the TV guide grid: its text, its width in pixels, a progress split
 * and a selected state. A click runs onClickListener and then requests focus for the cell.
 * Selecting the cell paints the container with the branding colour when one is set. Unselecting it
 * restores the default background drawable.
 */
package io.norvaza.startupshow.ui.viewholder.tvguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.SelectorUtils
import io.norvaza.startupshow.R

class TvGuideItemViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.tv_guide_table_item, parent, false)
), SelectorUtils.ISelectable {

    init {
        itemView.setOnClickListener {
            onClickListener()
            it.requestFocus()
        }
    }

    override var isSelected: Boolean
        get() = itemView.isSelected
        set(value) {
            itemView.isSelected = value
            if (value) {
                BrandingUtils.color?.let {
                    itemView.findViewById<FrameLayout>(R.id.container).setBackgroundColor(it)
                }
            } else {
                itemView.findViewById<FrameLayout>(R.id.container).setBackgroundResource(R.drawable.tv_guide_item_bg)
            }
        }

    fun setText(text: String?) {
        itemView.findViewById<TextView>(R.id.text_view).text = text
                ?: itemView.context.getString(R.string.no_info)
    }

    fun setWidth(value: Int) {
        itemView.layoutParams.width = value
    }

    /**
     * Defaults to a no-op, so until a listener is assigned a click only requests focus. The click
     * handler reads this property at click time, so a later assignment takes effect.
     */
    var onClickListener: () -> Unit = { }

    fun setProgress(value: Float) {
        // Progress splits the row by layout weights. For example, 0.25 gives the left view weight
        // 0.25 and the right view 0.75. Values outside 0 to 1 throw.
        if (value in 0.0f..1.0f) {
            itemView.findViewById<View>(R.id.left_progress)
                    .layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, value)
            itemView.findViewById<View>(R.id.right_progress)
                    .layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f - value)
        } else {
            throw Exception("can't setProgress $value")
        }
    }
}
