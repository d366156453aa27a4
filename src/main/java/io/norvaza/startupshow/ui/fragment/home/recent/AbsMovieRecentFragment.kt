/*
 * Specializes the generic recent-items screen for Movie. The recent list comes from a view model
 * scoped to this fragment. The favorite-toggling view model is taken at activity scope, so other
 * fragments of the same activity share one instance.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.recent.RecentMovieViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.utils.objects.NavigationUtils

abstract class AbsMovieRecentFragment(
    contentLayoutId: Int, refreshOnResume: Boolean
) : AbsRecentFragment<Movie>(contentLayoutId, refreshOnResume) {

    protected abstract val adjustWidth: Boolean
    override val recentViewModel: RecentMovieViewModel by viewModels {
        appViewModelFactory
    }

    override val favoriteViewModel: UpdateFavoriteMovieViewModel by activityViewModels {
        appViewModelFactory
    }

    /**
     * A tap passes the chosen movie and the fragment's context to NavigationUtils; requireContext
     * throws if the fragment is not attached.
     */
    override fun onItemClick(item: Movie) {
        NavigationUtils.gotoMovie(requireContext(), item)
    }
}
