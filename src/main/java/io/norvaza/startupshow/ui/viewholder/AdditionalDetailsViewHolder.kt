/*
 * Fills five labelled detail rows from an AdditionalDetailsHolder. update looks up each row's
 * TextView under the given root view and passes it, with a label string resource and the matching
 * value, to updateText. updateText writes a bold label followed by the value and hides any row
 * whose value is null or blank.
 */
package io.norvaza.startupshow.ui.viewholder

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import io.norvaza.data.interfaces.AdditionalDetailsHolder
import io.norvaza.startupshow.R

class AdditionalDetailsViewHolder(val view: View) {
    fun update(info: AdditionalDetailsHolder) {
        with(view) {

            updateText(R.string.details_creator, info.creator, findViewById(R.id.creator_text))

            updateText(R.string.details_writer, info.writer, findViewById(R.id.writer_text))

            updateText(R.string.details_director, info.director, findViewById(R.id.director_text))

            updateText(R.string.details_genre, info.genres, findViewById(R.id.genre_text))

            updateText(R.string.details_cast, info.cast, findViewById(R.id.cast_text))
        }
    }

    private fun updateText(labelId: Int, text: String?, view: TextView) {
        with(view) {
            val builder = SpannableStringBuilder()
            // Arguments are evaluated left to right. The start is read as 0 before the append, and
            // the end is the builder's length after the label is appended, so only the label is
            // bold. For example, a 7-character label gets a bold span over 0 to 7.
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                builder.length,
                builder.append(resources.getString(labelId)).length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            this.text = builder.append("  $text")
            // A null or blank value collapses the row with GONE, so it takes no space.
            this.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
