/*
 * Binds the generic grid to movies: the list view model belongs to this fragment alone, the
 * favorite view model is shared across the activity, and a tap opens the movie screen.
 */
package io.norvaza.startupshow.ui.fragment.home.grid

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.grid.GridMovieViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.category.Category
import io.norvaza.startupshow.utils.objects.NavigationUtils

class MovieGridFragment : AbsGridFragment<Movie>() {

    override val viewModel: GridMovieViewModel by viewModels { appViewModelFactory }

    override val favoriteViewModel: UpdateFavoriteMovieViewModel by activityViewModels { appViewModelFactory }

    override fun onItemClick(item: Movie) {
        NavigationUtils.gotoMovie(requireContext(), item)
    }

    companion object {
        /**
         * The category must be set here, before the fragment's lifecycle runs, or no adapter is
         * ever created.
         */
        fun create(category: Category) = MovieGridFragment().apply {
            this.category = category
        }
    }
}
