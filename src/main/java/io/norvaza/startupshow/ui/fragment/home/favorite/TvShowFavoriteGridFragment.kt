/*
 * Shows favorite TV shows in a four-column grid, built on AbsTvShowFavoriteFragment with the
 * arguments 20 and true. initViews first runs the base setup. It then switches on the
 * HomeFragment's loading state only when a connection exists, and shows either the list or the
 * offline layout. Finally it configures the grid's layout manager, padding and spacing. The base
 * class passes its adapter through setAdapter.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.ui.decorations.VerticalGridItemDecoration
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import kotlinx.android.synthetic.main.fragment_recycler_view.*
import kotlinx.android.synthetic.main.fragment_recycler_view.view.*

class TvShowFavoriteGridFragment :
    AbsTvShowFavoriteFragment(20, R.layout.fragment_recycler_view, true) {

    companion object {
        /**
         * Used both for the column count and by the item decoration, so the spacing matches the
         * columns.
         */
        private const val GRID_SIZE = 4
    }

    override val adjustWidth: Boolean
        get() = true

    override fun initViews() {
        super.initViews()

        // With no connection, loading is never started, so only the offline layout shows.
        if (NetworkUtils.isConnected(requireContext())) {
            (parentFragment as HomeFragment).handleLoading(true)
        }

        offline_layout.visibility = if (NetworkUtils.isConnected(requireContext())) {
            View.GONE
        } else {
            View.VISIBLE
        }
        recycler_view.visibility = if (NetworkUtils.isConnected(requireContext())) {
            View.VISIBLE
        } else {
            View.GONE
        }

        recycler_view.apply {
            layoutManager = GridLayoutManager(context, GRID_SIZE)

            // The list gets padding_smaller on both side edges and padding_normal at the bottom.
            // The same bottom value is the spacing the decoration puts between rows.
            val bottomPadding = resources.getDimensionPixelSize(R.dimen.padding_normal)
            val edgePadding = resources.getDimensionPixelSize(R.dimen.padding_smaller)
            setPaddingRelative(edgePadding, 0, edgePadding, bottomPadding)

            addItemDecoration(VerticalGridItemDecoration(bottomPadding, GRID_SIZE))
        }
    }

    // The offline image gets a padding_xlarge bottom margin only when the orientation is
    // ORIENTATION_UNDEFINED; otherwise the margin is 0.
    override fun onConfigurationChanged(newConfig: Configuration) {
        offline_layout.offline_image.also {
            val mlp = it.layoutParams as ViewGroup.MarginLayoutParams

            mlp.bottomMargin = if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
                resources.getDimensionPixelSize(R.dimen.padding_xlarge)
            } else {
                0
            }
        }

        super.onConfigurationChanged(newConfig)
    }

    override fun setAdapter(adapter: CardViewablePagingAdapter<TvShow>) {
        // Does nothing when the view has not been created yet or has been destroyed.
        view?.recycler_view?.adapter = adapter
    }
}
