/*
 * Adapts the generic favorites screen to movies. It binds a fragment-scoped list view model and an
 * activity-scoped update view model. It builds a card paging adapter from the data source that the
 * base class supplies. A click opens the movie, and the list drops a movie when a removal marker
 * appears in the shared buffer.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.paging.AbsPositionalDataSource
import io.norvaza.core.viewmodel.favorite.FavoriteMovieViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.utils.objects.NavigationUtils

/**
 * Sealed, so only the classes of this package extend it.
 */
sealed class AbsMovieFavoriteFragment(
        private val loadLimit: Int,
        @LayoutRes contentLayoutId: Int,
        refreshOnResume: Boolean
) : AbsFavoriteFragment<Movie, CardViewablePagingAdapter<Movie>>(contentLayoutId, refreshOnResume) {

    override val viewModel: FavoriteMovieViewModel by viewModels { appViewModelFactory }
    /**
     * Activity scope lets this instance be shared with other fragments of the same activity,
     * unlike the fragment-scoped list model above.
     */
    override val favoriteViewModel: UpdateFavoriteMovieViewModel by activityViewModels { appViewModelFactory }

    protected abstract val adjustWidth: Boolean

    override fun onItemClick(item: Movie) {
        NavigationUtils.gotoMovie(requireContext(), item)
    }

    override fun createAdapter(dataSource: AbsPositionalDataSource<Movie>): CardViewablePagingAdapter<Movie> {
        return CardViewablePagingAdapter(dataSource, adjustWidth, loadLimit)
    }

    // Drops a movie that was removed from favorites elsewhere from the list
    override fun checkFavoriteRemove() {
        // The safe cast yields null when the key is absent or holds a non-Movie value, so in those
        // cases nothing is removed.
        val removed = buffer.get("MOVIE_FAVORITE_REMOVE_ITEM") as? Movie
        if (removed != null) {
            itemAdapter.remove(removed)
        }
    }
}
