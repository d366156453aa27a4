package io.norvaza.startupshow.ui.fragment.home.section

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.home.HomeMovieViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.category.Category
import io.norvaza.startupshow.utils.objects.NavigationUtils

/**
 * The movie home sections: a row of movies per category.
 */
class MoviesFragment : AbsSectionFragment<Movie>() {

    override val viewModel: HomeMovieViewModel by viewModels { appViewModelFactory }

    /**
     * Activity-scoped, so favorite toggles are shared with other fragments in the same activity.
     */
    override val favoriteViewModel: UpdateFavoriteMovieViewModel by activityViewModels { appViewModelFactory }

    override fun onItemClick(item: Movie) {
        NavigationUtils.gotoMovie(requireContext(), item)
    }

    companion object {
        /**
         * categoriesCallback receives the categories each time they load, for the genre filter.
         */
        fun create(categoriesCallback: (List<Category>) -> Unit) = MoviesFragment().apply {
            this.categoriesCallback = categoriesCallback
        }
    }
}
