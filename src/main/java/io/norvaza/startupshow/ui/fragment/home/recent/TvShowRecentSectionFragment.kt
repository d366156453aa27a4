/*
 * Shows a titled, horizontally spaced card list of TV shows, built on the base class's
 * recent-items behaviour. The visibility property hides or shows the title and list together.
 * initViews sets the title text and item spacing, and initAdapter sends the adapter's clicks and
 * long clicks to onItemClick and onItemLongClick.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.CardViewableGridAdapter
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment

class TvShowRecentSectionFragment : AbsTvShowRecentFragment(R.layout.recycler_view_with_title, false),
    VisibleFragment {

    /**
     * The setter calls requireView, so assigning before the view exists throws
     * IllegalStateException. The backing field changes only after both views have been toggled.
     */
    override var visibility = true
        set(value) {
            requireView().findViewById<TextView>(R.id.title_text)?.isVisible = value
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.isVisible = value

            field = value
        }

    /**
     * Declared before itemAdapter so its value is already set when the adapter is constructed with
     * it.
     */
    override val adjustWidth = false
    override val itemAdapter =
        CardViewableGridAdapter<TvShow>(adjustWidth, showAdditionalInfo = true)

    override fun initViews() {
        super.initViews()

        requireView().findViewById<TextView>(R.id.title_text)
            .setText(R.string.button_tv_shows)

        // The padding_normal dimension is truncated to whole pixels by toInt.
        val decoration = HorizontalListItemDecoration(
            spaceHorizontal = resources.getDimension(R.dimen.padding_normal).toInt()
        )

        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addItemDecoration(decoration)
    }

    override fun initAdapter() {
        // Clicks and long clicks go to this fragment's handlers.
        itemAdapter.setOnClickListener { onItemClick(it) }
        itemAdapter.setOnLongClickListener { onItemLongClick(it) }
    }
}
