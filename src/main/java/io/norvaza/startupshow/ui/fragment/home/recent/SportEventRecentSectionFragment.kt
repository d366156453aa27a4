/*
 * Renders the sport events section of the recent screen as a titled horizontal list whose title
 * and list are hidden or shown together. The base class supplies the data flow; this class sets
 * the title, adds spacing between items and routes taps and long presses to the base handlers.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment

class SportEventRecentSectionFragment  : AbsSportEventRecentFragment(R.layout.recycler_view_with_title, true),
    VisibleFragment {
    override val useDynamicSize = false
    override val itemAdapter = io.norvaza.startupshow.ui.adapter.SportEventListAdapter(useDynamicSize)

    /**
     * The setter calls requireView, so it may only be set while the view exists, as RecentFragment
     * does from its initViews.
     */
    override var visibility: Boolean = true
        set(value) {
            requireView().findViewById<TextView>(R.id.title_text)?.visibility = if (value) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.visibility = if (value) View.VISIBLE else View.GONE
            field = value
        }
    override fun initViews() {
        super.initViews()
        requireView().findViewById<TextView>(R.id.title_text).setText(R.string.button_sport_events)
        // The dimension in pixels is truncated to a whole number for the decoration.
        val padding = resources.getDimension(R.dimen.padding_normal).toInt()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            HorizontalListItemDecoration(
                padding
            )
        )
    }

    override fun initAdapter() {
        itemAdapter.setOnClickListener { item  ->
            onItemClick(item)
        }
        itemAdapter.setOnLongClickListener { item  ->
            onItemLongClick(item)
        }
    }
}
