/*
 * Provides the live TV row for AllFavoriteFragment: a titled horizontal list whose title and list
 * are shown or hidden together through visibility, which the parent sets.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.LiveTvPageListAdapter
import io.norvaza.startupshow.ui.decorations.HorizontalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment

class LiveTvFavoriteSectionFragment : AbsLiveTvFavoriteFragment(10, R.layout.recycler_view_with_title, false), VisibleFragment {

    /**
     * The setter touches the views before it stores the value, so it must run only after the view
     * exists. The initial true is stored without running the setter.
     */
    override var visibility: Boolean = true
        set(value) {
            requireView().findViewById<TextView>(R.id.title_text)?.visibility = if (value) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.visibility = if (value) View.VISIBLE else View.GONE

            field = value
        }

    override val useDynamicSize: Boolean = false

    override fun initViews() {
        super.initViews()

        (parentFragment as AllFavoriteFragment).handleLoading(true)

        requireView().findViewById<TextView>(R.id.title_text).setText(R.string.live_tv)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            // The dimension is truncated to whole pixels before it is used as the item spacing.
            val paddingHorizontal = resources.getDimension(R.dimen.padding_normal).toInt()
            addItemDecoration(HorizontalListItemDecoration(paddingHorizontal))
        }
    }

    override fun setAdapter(adapter: LiveTvPageListAdapter) {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }
}
