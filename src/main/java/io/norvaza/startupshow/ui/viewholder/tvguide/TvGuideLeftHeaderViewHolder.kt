/*
 * Holds the channel header cell on the left of the TV guide grid: the logo, the name, a star
 * indicator and a selected state. The logo is loaded from the URL at the tv_guide_image_size
 * dimension, or from a bundled no-logo drawable when the URL is null. Click and long-click
 * callbacks are attached on request, and a long click always reports the event as handled.
 * Selection paints the container with the branding colour when one is set; unselecting restores
 * the default background.
 */
package io.norvaza.startupshow.ui.viewholder.tvguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.SelectorUtils
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils

class TvGuideLeftHeaderViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.tv_guide_left_header_item, parent, false)
), SelectorUtils.ISelectable  {

    fun setImage(url: String?) {
        val size = itemView.context.resources.getDimensionPixelSize(R.dimen.tv_guide_image_size)
        itemView.context?.let { context ->
            if (url != null) {
                ImageUtils.loadWithTransparent(
                        context,
                        url,
                        itemView.findViewById(R.id.image_view),
                        size
                )
            } else {
                ImageUtils.loadWithTransparent(
                        context,
                        R.drawable.ic_channel_without_logo,
                        itemView.findViewById(R.id.image_view)
                )
            }
        }
    }

    fun setText(text: String) {
        itemView.findViewById<TextView>(R.id.text_view).text = text
    }

    /**
     * Each call replaces the row's previous click listener.
     */
    fun setOnClickListener(callback: () -> Unit) {
        itemView.setOnClickListener {
            callback()
        }
    }

    fun setOnLongClickListener(callback: () -> Unit) {
        itemView.setOnLongClickListener {
            callback()
            true
        }
    }

    override var isSelected: Boolean
        get() = itemView.isSelected
        set(value) {
            // When the cell is selected and no branding colour is set, the background is left as
            // it was.
            if (value) {
                BrandingUtils.color?.let {
                    itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(it)
                }
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundResource(R.drawable.tv_guide_item_bg)
            }
            itemView.isSelected = value
        }

    var starVisibility: Boolean
    get() = itemView.findViewById<ImageView>(R.id.star_view).visibility == View.VISIBLE
    set(value) {
        // Hiding uses INVISIBLE rather than GONE, so the star keeps its space in the layout.
        itemView.findViewById<ImageView>(R.id.star_view).visibility = if (value) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }
}
