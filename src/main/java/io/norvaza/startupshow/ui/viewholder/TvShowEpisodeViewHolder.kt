/*
 * Fills one paged-list row from a TvShow.Episode: art image, title and subtitle built from string
 * templates, description, watch progress and download indicators. update runs on each bind and
 * looks up every view by id each time. The two listener setters connect taps on the art image and
 * on the download icon to callbacks supplied by the caller.
 */
package io.norvaza.startupshow.ui.viewholder

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils

class TvShowEpisodeViewHolder(
    private val showTvShowInfo: Boolean,
    inflater: LayoutInflater,
    parent: ViewGroup
) : PagingAdapter.ViewHolder<TvShow.Episode>(R.layout.tv_show_episode_item_layout, inflater, parent) {

    override fun update(item: TvShow.Episode) {
        val artWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.episode_art_width)

        // Uses the episode's own image and falls back to the show banner when imageUrl is null.
        itemView.context?.let { context ->
            ImageUtils.load(
                    context,
                    item.imageUrl ?: item.tvShowBannerUrl,
                    itemView.findViewById(R.id.art_image),
                    artWidth)
        }

        // With show info, space_splitted_string joins the show title, a season/episode label and
        // the episode title; without it, only the episode number and title are joined.
        itemView.findViewById<TextView>(R.id.title_text).text = if (showTvShowInfo) {
            itemView.context.getString(
                    R.string.space_splitted_string,

                    item.tvShowTitle,

                    itemView.context.getString(
                            R.string.details_season_episode,
                            item.seasonNumber.toString(),
                            item.episodeNumber.toString()),

                    item.title)
        } else {
            itemView.context.getString(
                    R.string.dot_splitted_string,
                    item.episodeNumber.toString(),
                    item.title)
        }

        itemView.findViewById<TextView>(R.id.subtitle_text).text = itemView.context.getString(
                R.string.comma_splitted_string,
                TimeUtils.getHourMin(item.duration),
                TimeUtils.getDateString(item.date))

        itemView.findViewById<TextView>(R.id.description_text).text = item.description

        // progressPercentage is scaled by 100 and truncated, so 0.425 gives 42; a missing value
        // shows as 0.
        itemView.findViewById<ProgressBar>(R.id.progress_bar).progress =
            ((item.progressPercentage ?: 0F) * 100).toInt()

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
        itemView.findViewById<ImageView>(R.id.download_image).visibility =
            if (item.isAbleToDownload) View.VISIBLE else View.INVISIBLE

        itemView.findViewById<ImageView>(R.id.downloaded_image).visibility =
            if (item.status == Downloadable.Status.SUCCESS) View.VISIBLE else View.INVISIBLE

        // The tint is applied only when a branding color is set; otherwise the bar keeps whatever
        // tint it already has.
        BrandingUtils.color?.let {
            itemView.findViewById<ProgressBar>(R.id.progress_bar).progressTintList =
                ColorStateList.valueOf(it)
        }
    }

    override fun placeholder() {

    }

    fun setOnPlayClickListener(onClick: () -> Unit) {
        itemView.findViewById<ImageView>(R.id.art_image).setOnClickListener { onClick.invoke() }
    }

    /**
     * The callback runs first. The icon is then hidden only if the device reports a connection, so
     * an offline tap leaves it visible until update resets it from isAbleToDownload.
     */
    fun setOnDownloadClickListener(onClick: () -> Unit) {
        itemView.findViewById<ImageView>(R.id.download_image).setOnClickListener {
            onClick.invoke()

            itemView.context?.let { context ->
                if (NetworkUtils.isConnected(context)) {
                    it.visibility = View.INVISIBLE
                }
            }
        }
    }
}
