/*
 * Binds a TV show to a row in the download list: the title, a banner image, and two summary lines
 * built from the statuses of the show's episodes. update casts the incoming item to TvShow, so the
 * adapter must give this holder only TvShow items or the cast throws. update loads the banner,
 * then getLengthWithSize counts the downloading, paused and downloaded episodes and sets the
 * status and subtitle texts and their visibility. Last, it sets the expand icon.
 */
package io.norvaza.startupshow.ui.viewholder.download

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.core.utils.ByteSizeUtils
import io.norvaza.core.utils.ifNotEmpty
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.TvShow.Episode
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils

class DownloadTvShowViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup
) : AbsSimpleAdapter.ViewHolder<Identifiable>(
    layoutId = R.layout.download_tv_show_item_layout,
    inflater = inflater,
    parent = parent
), MenuViewHolder {

    companion object {
        /**
         * The banner is requested at 256 dp converted to pixels, e.g. 512 px on a screen with
         * density 2.0.
         */
        private const val BANNER_IMAGE_WIDTH_DP = 256

        private const val SPLITTER = " | "

        private const val COLON = ": "
        private const val SLASH = " / "
    }

    override fun update(item: Identifiable) {
        val show = item as TvShow

        itemView.findViewById<TextView>(R.id.title_text).text = item.title
        itemView.context?.let {
            ImageUtils.load(
                it,
                show.bannerUrl,
                itemView.findViewById(R.id.banner_image),
                (BANNER_IMAGE_WIDTH_DP * it.resources.displayMetrics.density).toInt()
            )
        }

        getLengthWithSize(show)

        itemView.findViewById<ImageView>(R.id.menu_image).setImageResource(R.drawable.ic_expand_more)
    }

    override fun setOnMenuClickListener(onClick: () -> Unit) =
        Unit

    // Shows download progress in the status line and the count and total size of downloaded episodes in the subtitle.
    private fun getLengthWithSize(tvShow: TvShow) {
        val episodes = tvShow.allEpisodes
        // Every status other than SUCCESS and NOT_DOWNLOADED counts as in progress, and that
        // includes paused episodes.
        val downloading: List<Episode> = episodes.filter {
            it.status != Downloadable.Status.SUCCESS && it.status != Downloadable.Status.NOT_DOWNLOADED
        }
        val downloaded: List<Episode> = episodes.filter {
            it.status == Downloadable.Status.SUCCESS
        }
        val allDownloadCount = downloading.size
        val pauseCount = downloading.filter {
            it.status == Downloadable.Status.PAUSED
        }.size
        val downloadedCount = downloaded.size
        val pauseAllText = itemView.resources.getString(R.string.paused_status) + COLON + pauseCount
        // Reads as active over total: with 5 episodes in progress, 2 of them paused, the text ends
        // in "3 / 5".
        val statusText = itemView.resources.getString(R.string.downloading_status) + " " + (allDownloadCount - pauseCount) + SLASH + allDownloadCount

        itemView.findViewById<TextView>(R.id.status_text).visibility = if (allDownloadCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        itemView.findViewById<TextView>(R.id.subtitle_text).visibility = if (downloadedCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // A blank count here goes with the subtitle view being GONE, so the blank text is not
        // shown.
        val countOfEpisodes = if (downloadedCount > 0) {
            itemView.resources.getQuantityString(R.plurals.episodes_count, downloadedCount, downloadedCount)
        } else {
            ""
        }

        // Episodes with no byteSize are left out of the total, e.g. 300 MB + null + 700 MB is
        // shown as 1000 MB; with no size known at all the size is left blank.
        val summaryLength = downloaded.ifNotEmpty()
            ?.map { episode ->
                episode.byteSize
            }?.filterNotNull()?.reduceOrNull { previous, value ->
                previous + value
            }?.let { size ->
                ByteSizeUtils.fileSizeString(size)
            } ?: ""

        // When every in-progress episode is paused, only the paused count is shown. This branch is
        // also taken when nothing is in progress, since 0 == 0, but the status view is GONE then.
        itemView.findViewById<TextView>(R.id.status_text).text = if (pauseCount == allDownloadCount) {
            pauseAllText
        } else {
            statusText
        }

        // Gives e.g. "3 episodes | 1.2 GB", or "3 episodes | " when no size is known; with no
        // downloaded episodes the view is GONE.
        itemView.findViewById<TextView>(R.id.subtitle_text).text =
            countOfEpisodes + SPLITTER + summaryLength
    }
}
