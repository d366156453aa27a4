/*
 * Binds a downloaded movie or TV show episode into one row of the downloads list. update picks the
 * movie or episode path by runtime type, and each path fills the title, a size subtitle and a
 * banner image. Both paths then hand off to baseUpdate, which sets the progress bar, status icon
 * and status text from the item's download status. Click callbacks are attached separately through
 * setOnClickListener and setOnMenuClickListener. Because rows are recycled, every bind resets the
 * shared views before a status branch changes them.
 */
package io.norvaza.startupshow.ui.viewholder.download

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.core.utils.ByteSizeUtils
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.playable.PlayableVod
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils

/**
 * The view holder for a movie or a TV show episode.
 */
class DownloadMovieEpisodeViewHolder constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbsSimpleAdapter.ViewHolder<Identifiable>(R.layout.downloaded_item_layout, inflater, parent), MenuViewHolder {

    companion object {
        /**
         * Placed between the downloaded size string and the total size string in the subtitle when
         * the two differ.
         */
        private const val SPLITTER = "/"
        /**
         * Converted to pixels with the screen density before loading, e.g. 256 dp at density 2.0
         * gives 512 px.
         */
        private const val BANNER_IMAGE_WIDTH_DP = 256
    }

    override fun update(item: Identifiable) {
        // Any other Identifiable type matches no branch, so the row keeps whatever it was last
        // bound to.
        when (item) {
            is Movie -> updateMovie(item)
            is TvShow.Episode -> updateEpisode(item)
        }
    }

    override fun setOnClickListener(onClick: () -> Unit) {
        // The banner and the play icon run the same callback.
        itemView.findViewById<ImageView>(R.id.banner_image).setOnClickListener { onClick() }
        itemView.findViewById<ImageView>(R.id.play_image).setOnClickListener { onClick() }
    }

    override fun setOnMenuClickListener(onClick: () -> Unit) {
        itemView.findViewById<ImageView>(R.id.menu_image).setOnClickListener { onClick() }
    }

    private fun updateMovie(movie: Movie) {
        itemView.findViewById<TextView>(R.id.title_text).text = movie.title
        itemView.findViewById<TextView>(R.id.subtitle_text).text = getSizeText(movie)
        // The image load runs only when the context is non-null.
        itemView.context?.let { ImageUtils.load(it, movie.bannerUrl, itemView.findViewById(R.id.banner_image), (BANNER_IMAGE_WIDTH_DP * it.resources.displayMetrics.density).toInt()) }
        baseUpdate(movie)
    }

    private fun updateEpisode(episode: TvShow.Episode) {
        // Prefixes the episode number, e.g. episode 3 titled "Pilot" shows "3. Pilot".
        itemView.findViewById<TextView>(R.id.title_text).text = episode.episodeNumber.toString() + ". " + episode.title
        itemView.findViewById<TextView>(R.id.subtitle_text).text = getSizeText(episode)
        itemView.context?.let {
            // Falls back to the show's banner when the episode has no image of its own.
            ImageUtils.load(
                    it,
                    episode.imageUrl ?: episode.tvShowBannerUrl,
                    itemView.findViewById(R.id.banner_image),
                    (BANNER_IMAGE_WIDTH_DP * it.resources.displayMetrics.density).toInt()
            )
        }
        baseUpdate(episode)
    }

    /**
     * Runs after the type-specific fields are set, so the FAILED branch can override the subtitle
     * text they wrote.
     */
    private fun baseUpdate(downloadable: Downloadable) {
        // These resets undo what the FAILED branch changes on a recycled row: a hidden subtitle
        // and red status text.
        itemView.findViewById<ImageView>(R.id.play_image).visibility = View.VISIBLE
        itemView.findViewById<ImageView>(R.id.menu_image).setImageResource(R.drawable.ic_more_vert)
        itemView.findViewById<TextView>(R.id.subtitle_text).visibility = View.VISIBLE
        // A null progress shows as 0.
        itemView.findViewById<ProgressBar>(R.id.download_progress).progress = downloadable.downloadProgress?.toInt() ?: 0
        itemView.findViewById<TextView>(R.id.status_text).setTextColor(itemView.resources.getColor(R.color.gray_disabled))
        when (downloadable.status) {
            // In-progress and pending rows show the progress bar and hide the status image;
            // INVISIBLE keeps the image's layout space.
            Downloadable.Status.IN_PROGRESS -> {
                itemView.findViewById<ProgressBar>(R.id.download_progress).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.status_text).text = itemView.resources.getString(R.string.downloading_status)
            }
            Downloadable.Status.PENDING -> {
                itemView.findViewById<ProgressBar>(R.id.download_progress).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.status_text).text = itemView.resources.getString(R.string.pending_status)
            }
            // Paused, success and failed rows swap the progress bar for a status icon.
            Downloadable.Status.PAUSED -> {
                itemView.findViewById<ProgressBar>(R.id.download_progress).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).setImageResource(R.drawable.ic_download_paused)
                itemView.findViewById<TextView>(R.id.status_text).text = itemView.resources.getString(R.string.paused_status)
            }
            Downloadable.Status.SUCCESS -> {
                itemView.findViewById<ProgressBar>(R.id.download_progress).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).setImageResource(R.drawable.ic_downloaded_success)
                itemView.findViewById<TextView>(R.id.status_text).text = itemView.resources.getString(R.string.downloaded_message)
            }
            // GONE collapses the subtitle's space, unlike the INVISIBLE used elsewhere.
            Downloadable.Status.FAILED -> {
                itemView.findViewById<ProgressBar>(R.id.download_progress).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).setImageResource(R.drawable.ic_downloaded_failed)
                itemView.findViewById<TextView>(R.id.status_text).text = itemView.resources.getString(R.string.toast_download_failed)
                itemView.findViewById<TextView>(R.id.subtitle_text).text = ""
                itemView.findViewById<TextView>(R.id.subtitle_text).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.status_text).setTextColor(itemView.resources.getColor(R.color.light_red))
            }
            // A recycled row shows no download state of the item it showed before.
            Downloadable.Status.NOT_DOWNLOADED -> {
                itemView.findViewById<ProgressBar>(R.id.download_progress).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.status_image).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.status_text).text = ""
            }
        }
    }

    /**
     * Accepts only a type that is both PlayableVod and Downloadable, so it takes both the movie
     * and the episode.
     */
    private fun <T> getSizeText(item: T): String where T : PlayableVod, T : Downloadable {
        // Equal sizes show only the total. When both are null they compare equal and show the size
        // of 0. Otherwise it shows downloaded, splitter, total, e.g. 5,000,000 of 20,000,000 bytes
        // gives the two size strings joined by "/".
        return if (item.byteSize == item.totalByteSize) {
            ByteSizeUtils.fileSizeString(item.totalByteSize ?: 0L)
        } else {
            ByteSizeUtils.fileSizeString(item.byteSize ?: 0L) + SPLITTER +
                    ByteSizeUtils.fileSizeString(item.totalByteSize ?: 0L)
        }
    }
}
