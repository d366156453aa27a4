/*
 * Binds a SportEvent to a list row showing its date, title and favorite marker. Only when the
 * holder is built with shouldShowLogos does the row also show the event image as a logo, sized by
 * sport_event_icon_size. placeholder draws nothing.
 */
package io.norvaza.startupshow.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.TimeUtils
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils
import kotlinx.android.synthetic.main.sport_event_item_layout.view.*

class SportEventItemViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val shouldShowLogos: Boolean = false,
) :
    PagingAdapter.ViewHolder<SportEvent>(R.layout.sport_event_item_layout, inflater, parent) {

    override fun update(item: SportEvent) {
        itemView.apply {
            date.text = TimeUtils.getDateString(item.date)
            event.text = item.title
            icon_favorite.visibility = if (item.isFavorite) View.VISIBLE else View.INVISIBLE
            context?.let {
                // Logos are off by default, and in that case update never touches icon_logo.
                if (shouldShowLogos)
                    ImageUtils.loadWithTransparent(
                        it,
                        item.imageUrl,
                        icon_logo,
                        it.resources.getDimensionPixelSize(R.dimen.sport_event_icon_size),
                    )
            }
        }
    }

    override fun placeholder() {}
}
