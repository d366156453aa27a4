/*
 * Shows recent movies as a titled horizontal list that can be hidden. It follows the same view
 * setup, adapter wiring and visibility handling as the live TV section. It uses a
 * CardViewableGridAdapter for Movie, built with adjustWidth set to false.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.startupshow.R
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.ui.adapter.CardViewableGridAdapter
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment

class MovieRecentSectionFragment
    : AbsMovieRecentFragment(R.layout.recycler_view_with_title, false),VisibleFragment {
    // A constant getter, so it can be read when itemAdapter is created during construction.
    override val adjustWidth: Boolean
        get() = false
    override val itemAdapter: CardViewableGridAdapter<Movie> = CardViewableGridAdapter(adjustWidth, true)

    // requireView() throws before the view is created. Setting this value hides or shows the title
    // and the list as a pair.
    override var visibility: Boolean = true
        set(value) {
            requireView().findViewById<TextView?>(R.id.title_text)?.visibility = if (value) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView?>(R.id.recycler_view)?.visibility = if (value) View.VISIBLE else View.GONE
            field = value
        }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<TextView>(R.id.title_text).apply {
            setText(R.string.button_movies)
        }
        // Float pixels truncated to an int, for example 24.75 becomes 24, and used as the spacing
        // between list items.
        resources.getDimension(R.dimen.padding_normal).toInt().let { padding ->
            requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
                addItemDecoration(HorizontalListItemDecoration(padding))
            }
        }
    }

    // Both listeners are bound to the base class handlers, so clicks go through onItemClick and
    // onItemLongClick.
    override fun initAdapter() {
        itemAdapter.apply {
            setOnClickListener(::onItemClick)
            setOnLongClickListener(::onItemLongClick)
        }
    }
}
