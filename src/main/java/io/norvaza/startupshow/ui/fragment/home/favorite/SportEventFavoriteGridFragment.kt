/*
 * Shows favorite sport events in a three-column grid inside a HomeFragment, and shows an offline
 * layout in place of the grid when the device has no connection. The base class drives setup
 * through initViews and passes its SportEventGridPageListAdapter back through setAdapter, which
 * attaches it to the recycler_view configured there. On a configuration change, the offline
 * image's bottom margin is adjusted before the base class handles the change.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.SportEventGridPageListAdapter
import io.norvaza.startupshow.ui.decorations.VerticalGridItemDecoration
import io.norvaza.startupshow.ui.fragment.home.HomeFragment

class SportEventFavoriteGridFragment : AbsSportEventFavoriteFragment(30, R.layout.fragment_recycler_view, true) {

    override fun initViews() {
        super.initViews()

        // Loading is signalled to the parent only when connected. The cast means this fragment
        // must be hosted by a HomeFragment, or it throws ClassCastException.
        if (NetworkUtils.isConnected(requireContext())) {
            (parentFragment as HomeFragment).handleLoading(true)
        }

        // The offline layout is shown when disconnected and the grid when connected.
        requireView().findViewById<View>(R.id.offline_layout).isVisible = !NetworkUtils.isConnected(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).isVisible = NetworkUtils.isConnected(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(context, GRID_SIZE)
            val bottomPadding = resources.getDimensionPixelSize(R.dimen.padding_normal)
            val edgePadding = resources.getDimensionPixelSize(R.dimen.padding_smaller)
            // The sides get the smaller padding and the top none. The bottom gets the normal
            // padding, which is also passed to the decoration together with the three-column
            // count.
            setPaddingRelative(edgePadding, 0, edgePadding, bottomPadding)
            addItemDecoration(VerticalGridItemDecoration(bottomPadding, GRID_SIZE))
        }
    }

    override fun setAdapter(adapter: SportEventGridPageListAdapter) {
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
    }

    /**
     * Reported as true to the base class, while the horizontal sport event section reports false.
     */
    override val useDynamicSize: Boolean
        get() = true

    override fun onConfigurationChanged(newConfig: Configuration) {
        requireView().findViewById<View>(R.id.offline_layout).findViewById<ImageView>(R.id.offline_image).apply {
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            // Only ORIENTATION_UNDEFINED gets the xlarge bottom margin. Portrait and landscape
            // both reset it to 0.
            val margin = if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
                this@SportEventFavoriteGridFragment.resources.getDimensionPixelSize(R.dimen.padding_xlarge)
            } else {
                0
            }
            lp.bottomMargin = margin
        }
        super.onConfigurationChanged(newConfig)
    }

    companion object {
        private const val GRID_SIZE = 3
    }
}
