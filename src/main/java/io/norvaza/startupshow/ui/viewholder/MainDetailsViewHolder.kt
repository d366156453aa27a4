/*
 * Fills a details panel from a MainDetailsHolder by looking up each child view by id on every
 * update. The class keeps no state besides the view.
 */
package io.norvaza.startupshow.ui.viewholder

import android.view.View
import android.widget.TextView
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.toDecimalFormat
import io.norvaza.data.interfaces.MainDetailsHolder
import io.norvaza.startupshow.R

class MainDetailsViewHolder(val view: View) {
    fun update(info: MainDetailsHolder) {
        view.apply {
            findViewById<TextView>(R.id.year_text).text = info.releaseYear?.toString()
            findViewById<TextView>(R.id.duration_text).text = info.duration?.let {
                TimeUtils.getHourMin(it)
            }
            findViewById<TextView>(R.id.imdb_rating).text = info.imdbRating?.toString()
            // A null vote count shows as empty text.
            findViewById<TextView>(R.id.imdb_votes).text = info.imdbVotes?.let {
                it.toDecimalFormat()
            } ?: ""
            // The plot is reassigned only when its string differs, so a repeated update leaves the
            // existing text in place.
            if (findViewById<TextView>(R.id.plot_text).text.toString() != info.description)
                findViewById<TextView>(R.id.plot_text).text = info.description
            // The whole IMDb block is hidden when there is no rating.
            findViewById<View>(R.id.imdb_layout).visibility = if (info.imdbRating == null) View.GONE else View.VISIBLE
        }
    }
}
