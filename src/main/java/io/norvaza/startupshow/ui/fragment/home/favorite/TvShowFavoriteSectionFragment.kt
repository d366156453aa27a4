/*
 * Shows favorite TV shows as a titled horizontal row inside an AllFavoriteFragment, built on
 * AbsTvShowFavoriteFragment with the arguments 10 and false. Toggling visibility hides or shows
 * the title and the list together. initViews starts the parent's loading state, sets the title and
 * adds horizontal item spacing.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import androidx.core.view.isVisible
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment
import kotlinx.android.synthetic.main.recycler_view_with_title.*
import kotlinx.android.synthetic.main.recycler_view_with_title.view.*

class TvShowFavoriteSectionFragment : AbsTvShowFavoriteFragment(10, R.layout.recycler_view_with_title, false),
    VisibleFragment {

    // If the view does not exist yet, only the stored value changes; nothing here reapplies it to
    // the views later.
    override var visibility: Boolean = true
        set(value) {
            view?.title_text?.isVisible = value
            view?.recycler_view?.isVisible = value
            field = value
        }

    override val adjustWidth = false

    override fun initViews() {
        // Requires the parent to be an AllFavoriteFragment, or the cast throws.
        super.initViews()

        (parentFragment as AllFavoriteFragment).handleLoading(true)

        //Set title
        title_text.setText(R.string.button_tv_shows)

        //Add item decoration
        resources.getDimension(R.dimen.padding_normal).toInt().also {
            // padding_normal, truncated to whole pixels, sets the horizontal spacing between
            // items.
            recycler_view.addItemDecoration(HorizontalListItemDecoration(it))
        }
    }

    override fun setAdapter(adapter: CardViewablePagingAdapter<TvShow>) {
        // Does nothing when there is no view.
        view?.recycler_view?.adapter = adapter
    }
}
