/*
 * Shows the favourite-channels version of the TV guide. It reuses the base guide, hides the
 * category spinner and asks its own view model for data as soon as the base setup finishes.
 */
package io.norvaza.startupshow.ui.fragment.home.tvguide

import android.view.View
import androidx.fragment.app.viewModels
import io.norvaza.core.utils.containsById
import io.norvaza.core.viewmodel.tvguide.FavoriteTvGuideViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.spinner.Spinner
import io.norvaza.startupshow.R

class TvGuideFavoriteFragment : AbsTvGuideFragment() {
    override val viewModel: FavoriteTvGuideViewModel by viewModels { appViewModelFactory }

    override var onEmptyData: () -> Unit = { }

    override fun initViewModels() {
        super.initViewModels()
        viewModel.update(true)
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<Spinner>(R.id.spinner).visibility = View.GONE
    }

    /**
     * The updatedId argument is not used here: a channel counts as a favourite exactly when its id
     * appears in the given list. A channel that has been removed from that list yields false.
     */
    override fun LiveTv.isNewFavorite(updatedId: String, list: List<LiveTv>): Boolean {
        return list.containsById(id)
    }

    /**
     * This runs only when the adapter holds no rows, and onEmptyData in this class is the empty
     * lambda above.
     */
    override fun onEmpty() {
        if (tvGuideAdapter.data.isEmpty()) {
            onEmptyData()
        }
    }

    companion object {
        fun create(): TvGuideFavoriteFragment {
            return TvGuideFavoriteFragment()
        }
    }
}
