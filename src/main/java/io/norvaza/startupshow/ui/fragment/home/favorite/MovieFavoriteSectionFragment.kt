/*
 * Shows favorite movies as a titled horizontal row inside an AllFavoriteFragment, and the parent
 * can hide the whole section through the visibility property. The base class runs setup in
 * initViews, and setAdapter attaches the base class's paging adapter to the row's recycler_view.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment

class MovieFavoriteSectionFragment : AbsMovieFavoriteFragment(10, R.layout.recycler_view_with_title, false), VisibleFragment {

    /**
     * The title and the list are toggled together. Because the setter calls requireView, assigning
     * it before the view exists throws IllegalStateException.
     */
    override var visibility: Boolean = true
        set(value) {
            requireView().findViewById<TextView>(R.id.title_text)?.isVisible = value
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.isVisible = value
            field = value
        }

    override fun initViews() {
        super.initViews()

        (parentFragment as AllFavoriteFragment).handleLoading(true)

        requireView().findViewById<TextView>(R.id.title_text).setText(R.string.button_movies)
        // getDimension(...).toInt() truncates, so 16.75 px becomes 16, whereas
        // getDimensionPixelSize would round.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            HorizontalListItemDecoration(resources.getDimension(R.dimen.padding_normal).toInt())
        )
    }

    override fun setAdapter(adapter: CardViewablePagingAdapter<Movie>) {
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
    }

    override val adjustWidth: Boolean
        get() = false
}
