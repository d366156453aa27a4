/*
 * Binds a SportEvent to a grid tile: image, category title, event title, date, favorite marker and
 * a progress bar. When a branding color is set, it tints the tile. A fixed live_tv_size width
 * applies only when useDynamicSize is false. placeholder draws nothing.
 */
package io.norvaza.startupshow.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils
import kotlinx.android.synthetic.main.sport_event_grid_item_layout.view.*

class SportEventGridItemViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val useDynamicSize: Boolean = true,
) :
    PagingAdapter.ViewHolder<SportEvent>(R.layout.sport_event_grid_item_layout, inflater, parent) {

    override fun update(item: SportEvent) {
        itemView.apply {
            if (!useDynamicSize)
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.live_tv_size)
            context?.let {
                ImageUtils.loadWithTransparent(
                    it,
                    item.imageUrl,
                    banner_image,
                    context.resources.getDimensionPixelSize(R.dimen.live_tv_default_image_size),
                )
            }

            // Falls back to no_info when the event has no category or the category has a null
            // title.
            title_text.text = item.category?.title ?: context.getString(R.string.no_info)
            event_title_text.text = item.title
            // The progress bar shows progress as a percentage of duration_2. For example, 30 over
            // 120 gives 25.
            progress_bar.progress = item.progress.toFloat() / item.duration_2 * 100
            date_text.text = TimeUtils.getDateString(item.date)
            icon_favorite.visibility = if (item.isFavorite) View.VISIBLE else View.INVISIBLE
            // The branding color tints both the category title and the progress bar fill.
            BrandingUtils.color?.let {
                title_text.setTextColor(it)
                progress_bar.progressColor = it
            }
        }
    }

    override fun placeholder() {}
}
