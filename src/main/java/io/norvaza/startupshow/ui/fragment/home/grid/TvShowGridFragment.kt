/*
 * Shows TV shows of one category in a grid: AbsGridFragment supplies the grid behaviour, and this
 * class plugs in the TV-show view models and opens a tapped show through NavigationUtils.
 */
package io.norvaza.startupshow.ui.fragment.home.grid

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.grid.GridTvShowViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.category.Category
import io.norvaza.startupshow.utils.objects.NavigationUtils

class TvShowGridFragment : AbsGridFragment<TvShow>() {

    override val viewModel: GridTvShowViewModel by viewModels { appViewModelFactory }
    /**
     * Activity-scoped, unlike the per-fragment grid view model above, so favorite updates are
     * shared across fragments of one activity.
     */
    override val favoriteViewModel: UpdateFavoriteTvShowViewModel by activityViewModels { appViewModelFactory }

    override fun onItemClick(item: TvShow) {
        NavigationUtils.gotoTvShow(requireContext(), item)
    }

    companion object {
        fun create(category: Category): TvShowGridFragment {
            val fragment = TvShowGridFragment()
            fragment.category = category
            return fragment
        }
    }
}
