/*
 * Shows recently watched live TV as a titled horizontal list that can be hidden. initViews sets
 * the title and the item spacing. initAdapter routes the adapter's clicks and long clicks to the
 * base class handlers. The visibility setter shows or hides the title and the list together.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.LiveTvListAdapter
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment

class LiveTvRecentSectionFragment
    :AbsLiveTvRecentFragment(R.layout.recycler_view_with_title, false),VisibleFragment {
    // A getter returning a constant, so its value is already usable while itemAdapter is built
    // during construction.
    override val useDynamicSize: Boolean
        get() = false
    override val itemAdapter: LiveTvListAdapter = LiveTvListAdapter(useDynamicSize)
    // The setter calls requireView(), which throws until the fragment's view exists. Set it only
    // after the view is created.
    override var visibility: Boolean = true
        set(value) {
            requireView().findViewById<TextView?>(R.id.title_text)?.visibility = if (value) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.visibility = if (value) View.VISIBLE else View.GONE
            field = value
        }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<TextView>(R.id.title_text).apply {
            setText(R.string.live_tv)
        }
        // getDimension gives pixels as a float and toInt truncates, so 16.5 becomes 16.
        resources.getDimension(R.dimen.padding_normal).toInt().let { padding ->
            requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
                addItemDecoration(HorizontalListItemDecoration(padding))
            }
        }
    }

    // Uses method references, so the adapter calls the base class click and long-click handlers
    // directly.
    override fun initAdapter() {
        itemAdapter.apply {
            setOnClickListener(::onItemClick)
            setOnLongClickListener(::onItemLongClick)
        }
    }
}
