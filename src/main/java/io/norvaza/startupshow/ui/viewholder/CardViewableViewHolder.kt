/*
 * Binds a CardViewable item to a card in a paged list, setting artwork, playback progress, the
 * favourite icon and an optional branding colour for the progress bar. When showAdditionalInfo is
 * true, Movie and TvShow items also get gradients, a remaining-time label and, for shows, a
 * season/episode label. The movie and show branches set visibility for most of the views they use,
 * because holders are rebound to different items. setAdjustWidth and placeholder are separate
 * hooks the owner can call.
 */
package io.norvaza.startupshow.ui.viewholder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils
import kotlinx.android.synthetic.main.card_viewable_item_layout.view.*

class CardViewableViewHolder<T : CardViewable>(
    inflater: LayoutInflater, parent: ViewGroup
) : PagingAdapter.ViewHolder<T>(R.layout.card_viewable_item_layout, inflater, parent) {
    // While this is false, update leaves the gradients, remaining time and episode label exactly
    // as a previous bind or the layout left them.
    var showAdditionalInfo = false

    override fun update(item: T) {
        with(itemView) {
            itemView.context.apply {
                // Grid item width in pixels, passed to ImageUtils.load together with the image URL
                // and the art_image target.
                val width = resources.getDimensionPixelSize(R.dimen.grid_item_width)

                context?.let {
                    ImageUtils.load(it, item.imageUrl, art_image, width)
                }
            }

            // The progress value is multiplied by 100, so 0.25 becomes 25, and a null value is
            // treated as 0.
            progress_bar.setProgress((item.playbackProgress ?: 0f) * 100)

            // INVISIBLE rather than GONE keeps the icon's space in the card.
            icon_favorite.visibility = if (item.isFavorite) View.VISIBLE else View.INVISIBLE
            // The bar colour changes only when a branding colour is set. Otherwise it keeps
            // whatever colour it already had.
            BrandingUtils.color?.let {
                progress_bar.progressColor = it
            }

            if (showAdditionalInfo) {
                when (item) {
                    is Movie -> {
                        gradient_bottom.visibility = View.VISIBLE
                        // A holder last bound to a show loses its episode label, top gradient and
                        // hidden bar.
                        gradient_top.visibility = View.GONE
                        progress_bar.visibility = View.VISIBLE
                        current_episode.text = null

                        // Remaining time is duration minus watched progress. For example, 5400
                        // minus 1800 gives 3600, formatted by TimeUtils.getHourMin.
                        val timeLeft = item.duration - item.progress

                        // A finished movie hides and clears the remaining time.
                        time_remaining.visibility =
                            if (item.isFinished) View.GONE else View.VISIBLE
                        time_remaining.text =
                            if (item.isFinished) null else TimeUtils.getHourMin(timeLeft)
                    }
                    is TvShow -> {
                        val episodeNext = when {
                            // "!= false" is true both when there is no recent episode and when the
                            // recent one is finished. In those cases the episode after the recent
                            // one's coordinates is chosen, falling back to the first of
                            // allEpisodes. An unfinished recent episode yields null and is handled
                            // below as a resume.
                            item.recentEpisode?.isFinished != false ->
                                item.recentEpisode?.coordinates?.let(item::episodeNext)
                                    ?: item.allEpisodes.firstOrNull()
                            else -> null
                        }

                        gradient_bottom.visibility = View.VISIBLE
                        gradient_top.visibility = View.VISIBLE
                        progress_bar.visibility = View.VISIBLE
                        time_remaining.visibility = View.VISIBLE

                        when {
                            // For an up-next episode the label and time are filled in, but the bar
                            // and time are then made INVISIBLE, so only the season/episode label
                            // shows.
                            episodeNext != null -> {
                                time_remaining.text =
                                    TimeUtils.getHourMin(episodeNext.duration - episodeNext.progress)
                                current_episode.text =
                                    context.getString(
                                        R.string.details_season_episode,
                                        episodeNext.seasonNumber.toString(),
                                        episodeNext.episodeNumber.toString()
                                    )

                                progress_bar.visibility = View.INVISIBLE
                                time_remaining.visibility = View.INVISIBLE
                            }
                            // Resume case: shows the unfinished recent episode's remaining time,
                            // label and progress, with the percentage scaled by 100.
                            item.recentEpisode != null -> {
                                item.recentEpisode?.let {
                                    time_remaining.text =
                                        TimeUtils.getHourMin(it.duration - it.progress)
                                    current_episode.text =
                                        context.getString(
                                            R.string.details_season_episode,
                                            it.seasonNumber.toString(),
                                            it.episodeNumber.toString()
                                        )
                                    progress_bar.setProgress((it.progressPercentage ?: 0f) * 100)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Fallback styling for a placeholder card: a red background behind the artwork.
    override fun placeholder() = itemView.art_image.setBackgroundColor(Color.RED)

    fun setAdjustWidth() {
        // Assumes the item view already has layout params.
        itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
