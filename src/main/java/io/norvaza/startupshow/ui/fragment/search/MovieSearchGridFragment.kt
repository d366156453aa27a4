/*
 * Shows movie search results in a four-column grid on AbsSearchGridFragment, following the same
 * pattern as the live-TV grid. Search and favorite-update view models come from
 * appViewModelFactory, and a card grid adapter is created on first use. A click passes only the
 * clicked movie to NavigationUtils.gotoMovie.
 */
package io.norvaza.startupshow.ui.fragment.search

import androidx.fragment.app.viewModels
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.search.SearchMovieViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.ui.adapter.CardViewableGridAdapter
import io.norvaza.startupshow.ui.viewholder.CardViewableViewHolder
import io.norvaza.startupshow.utils.objects.NavigationUtils

class MovieSearchGridFragment : AbsSearchGridFragment<Movie, CardViewableViewHolder<Movie>>() {
    override val viewModel by viewModels<SearchMovieViewModel> { appViewModelFactory }
    override val favoriteViewModel by viewModels<UpdateFavoriteMovieViewModel> { appViewModelFactory }

    override val itemGridAdapter by lazy { CardViewableGridAdapter<Movie>() }

    override fun onItemClick(item: Movie) = NavigationUtils.gotoMovie(requireContext(), item)

    override fun getGridSize(): Int = GRID_SIZE

    companion object {
        private const val GRID_SIZE = 4

        fun create(
            keyword: String? = null,
            onSearchCallback: () -> Unit = {},
            ids: List<String> = listOf()
        ): MovieSearchGridFragment {
            // With every default taken, the fragment gets a null keyword, a callback that does
            // nothing and an empty id list.
            return MovieSearchGridFragment().apply {
                this.onSearchCallback = onSearchCallback
                this.keyword = keyword
                this.ids setAll ids
            }
        }
    }
}
