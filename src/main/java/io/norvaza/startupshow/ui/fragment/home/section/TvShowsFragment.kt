package io.norvaza.startupshow.ui.fragment.home.section

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.home.HomeTvShowViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.category.Category
import io.norvaza.startupshow.utils.objects.NavigationUtils

/**
 * The TV show home sections: a row of shows per category.
 */
class TvShowsFragment : AbsSectionFragment<TvShow>() {

    override val viewModel: HomeTvShowViewModel by viewModels { appViewModelFactory }

    /**
     * Activity-scoped, so favorite toggles are shared with other fragments in the same activity.
     */
    override val favoriteViewModel: UpdateFavoriteTvShowViewModel by activityViewModels { appViewModelFactory }

    override fun onItemClick(item: TvShow) {
        NavigationUtils.gotoTvShow(requireContext(), item)
    }

    companion object {
        /**
         * categoriesCallback receives the categories each time they load, for the genre filter.
         */
        fun create(categoriesCallback: (List<Category>) -> Unit) = TvShowsFragment().apply {
            this.categoriesCallback = categoriesCallback
        }
    }
}
