/*
 * Binds a LiveTv channel to a paging list item: its logo, title and favorite marker, plus the
 * program on air now, found by checking the device clock against each program's start and stop
 * times. The paging adapter creates the holder and calls update for each bound item. placeholder
 * draws nothing.
 */
package io.norvaza.startupshow.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.orZero
import io.norvaza.data.entity.LiveTv
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils
import kotlinx.android.synthetic.main.livetv_item_layout.view.*

class LiveTvItemViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val useDynamicSize: Boolean = true,
) : PagingAdapter.ViewHolder<LiveTv>(R.layout.livetv_item_layout, inflater, parent) {

    override fun update(liveTv: LiveTv) {
        itemView.apply {
            // With dynamic size off, the item gets the fixed live_tv_size width. Otherwise the
            // width from the layout is kept.
            if (!useDynamicSize)
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.live_tv_size)

            context.let {
                val imageSize = it.resources.getDimensionPixelSize(R.dimen.live_tv_default_image_size)
                // A channel without an image URL gets the ic_channel_without_logo drawable
                // instead.
                liveTv.imageUrl?.let { url ->
                    ImageUtils.loadWithTransparent(it, url, banner_image, imageSize)
                } ?: ImageUtils.loadWithTransparent(it, R.drawable.ic_channel_without_logo, banner_image)
            }
            title_text.text = liveTv.title

            // Program that is on air right now
            val currentTime = System.currentTimeMillis()
            // Takes the first program whose interval contains now, with both bounds inclusive. A
            // null start counts as 0, so only the stop bound matters, and a null stop also counts
            // as 0, so that program never matches.
            val program = liveTv.programs.find {
                currentTime >= it?.start?.time.orZero() && currentTime <= it?.stop?.time.orZero()
            }

            program_title_text.text = program?.title ?: context.getString(R.string.no_info)
            val start = TimeUtils.getTimeString(program?.start)
            val stop = TimeUtils.getTimeString(program?.stop)

            // Shows no_info only when both times are null or empty. In every other case both
            // strings go into the time format.
            time_text.text = if (start.isNullOrEmpty()) {
                if (stop.isNullOrEmpty()) context.getString(R.string.no_info)
                else context.getString(R.string.time, start, stop)
            } else context.getString(R.string.time, start, stop)

            icon_favorite.visibility = if (liveTv.isFavorite) View.VISIBLE else View.INVISIBLE
            // When a branding color is set, it overrides the title text color.
            BrandingUtils.color?.let {
                title_text.setTextColor(it)
            }
        }
    }

    override fun placeholder() {}
}
