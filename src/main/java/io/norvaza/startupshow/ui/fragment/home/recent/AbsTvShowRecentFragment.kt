/*
 * Specializes the generic recent-items fragment for TV shows. Clicking an item opens that show
 * through NavigationUtils. The favorite-update and recent-list view models are both built by
 * appViewModelFactory, but with different scopes. Being sealed, its direct subclasses must sit in
 * this package and module.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.recent.RecentTvShowViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.utils.objects.NavigationUtils

sealed class AbsTvShowRecentFragment(@LayoutRes contentLayoutId: Int, refreshOnResume: Boolean) :
    AbsRecentFragment<TvShow>(contentLayoutId, refreshOnResume) {
    override fun onItemClick(item: TvShow) {
        NavigationUtils.gotoTvShow(requireContext(), item)
    }

    /**
     * Scoped to the activity, so every fragment under the same activity shares one favorite-update
     * instance.
     */
    override val favoriteViewModel: UpdateFavoriteTvShowViewModel
            by activityViewModels { appViewModelFactory }

    /**
     * Scoped to this fragment, so each recent fragment gets its own instance.
     */
    override val recentViewModel: RecentTvShowViewModel
            by viewModels { appViewModelFactory }
    protected abstract val adjustWidth: Boolean

}
