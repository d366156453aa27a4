/*
 * Lays out live TV items in a three-column vertical grid, and shows an offline layout instead of
 * the list when there is no connection. initViews runs the base setup first, asks the parent to
 * show loading only when online, and then sets up the grid, padding and spacing. setAdapter
 * attaches whatever adapter it is given.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.LiveTvPageListAdapter
import io.norvaza.startupshow.ui.decorations.VerticalGridItemDecoration
import io.norvaza.startupshow.ui.fragment.home.HomeFragment

class LiveTvFavoriteGridFragment : AbsLiveTvFavoriteFragment(30, R.layout.fragment_recycler_view, true) {

    override val useDynamicSize: Boolean = true

    override fun initViews() {
        super.initViews()

        // The cast throws if this fragment is not hosted in a HomeFragment.
        if (NetworkUtils.isConnected(requireContext())) {
            (parentFragment as HomeFragment).handleLoading(true)
        }

        requireView().findViewById<View>(R.id.offline_layout).apply {
            visibility = if (NetworkUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            visibility = if (NetworkUtils.isConnected(requireContext())) View.VISIBLE else View.GONE
            layoutManager = GridLayoutManager(context, GRID_SIZE)

            val margin = resources.getDimensionPixelSize(R.dimen.padding_normal)
            val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.padding_smaller)
            // Horizontal padding is padding_smaller on both sides, with padding_normal at the
            // bottom. The same padding_normal value is the gap passed to the grid decoration.
            setPaddingRelative(paddingHorizontal, 0, paddingHorizontal, margin)

            addItemDecoration(VerticalGridItemDecoration(margin, GRID_SIZE))
        }
    }

    /**
     * The offline image gets the padding_xlarge bottom margin only for ORIENTATION_UNDEFINED, and
     * 0 otherwise.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        requireView().findViewById<View>(R.id.offline_layout).apply {
            findViewById<ImageView>(R.id.offline_image).apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = if (newConfig.orientation ==
                        Configuration.ORIENTATION_UNDEFINED) resources.getDimensionPixelSize(R.dimen.padding_xlarge)
                    else 0
                }
            }
        }

        super.onConfigurationChanged(newConfig)
    }

    override fun setAdapter(adapter: LiveTvPageListAdapter) {
        // The safe call leaves the adapter unset when no RecyclerView is found.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
    }

    companion object {

        const val GRID_SIZE = 3
    }
}
