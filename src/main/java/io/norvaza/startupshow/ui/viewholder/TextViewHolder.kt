/*
 * Shows a plain string in a row whose root view is a TextView. enlargeText and minimizeText switch
 * the row between a highlighted style and a dimmed style.
 */
package io.norvaza.startupshow.ui.viewholder

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.startupshow.R

class TextViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
) : AbsSimpleAdapter.ViewHolder<String>(R.layout.text_view_item_layout, inflater, parent) {

    /**
     * The safe cast means update and both style methods do nothing if the layout root is not a
     * TextView.
     */
    override fun update(item: String) {
        (itemView as? TextView)?.text = item
    }

    /**
     * Sets the text to bold, 28sp and white. minimizeText switches back to the default typeface,
     * 24sp and the gray_lighter_transparent color.
     */
    fun enlargeText() {
        (itemView as? TextView)?.typeface = Typeface.DEFAULT_BOLD
        (itemView as? TextView)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28F)
        (itemView as? TextView)?.setTextColor(itemView.resources.getColor(R.color.white))
    }

    fun minimizeText() {
        (itemView as? TextView)?.typeface = Typeface.DEFAULT
        (itemView as? TextView)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
        (itemView as? TextView)?.setTextColor(itemView.resources.getColor(R.color.gray_lighter_transparent))
    }
}
