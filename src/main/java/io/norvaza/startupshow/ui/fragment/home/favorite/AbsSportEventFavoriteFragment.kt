/*
 * Adapts the generic favorites screen to sport events. It binds a fragment-scoped list view model
 * and an activity-scoped update view model. The grid paging adapter receives the load limit and
 * the sizing flag, and a click starts playback in the hosting activity.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.paging.AbsPositionalDataSource
import io.norvaza.core.viewmodel.favorite.FavoriteSportEventViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteSportEventViewModel
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.SportEventGridPageListAdapter
import io.norvaza.startupshow.utils.objects.PlayerUtils

/**
 * Sealed, so only the classes of this package extend it.
 */
sealed class AbsSportEventFavoriteFragment(
        private val loadLimit: Int,
        @LayoutRes contentLayoutId: Int,
        refreshOnResume: Boolean
) : AbsFavoriteFragment<SportEvent, SportEventGridPageListAdapter>(contentLayoutId, refreshOnResume) {

    override val viewModel: FavoriteSportEventViewModel by viewModels { appViewModelFactory }
    override val favoriteViewModel: UpdateFavoriteSportEventViewModel by activityViewModels { appViewModelFactory }

    protected abstract val useDynamicSize: Boolean

    override fun onItemClick(item: SportEvent) {
        // Requires the fragment to be attached to an AbsActivity, since the unchecked cast throws
        // ClassCastException otherwise.
        PlayerUtils.play(activity as AbsActivity, item)
    }

    override fun createAdapter(dataSource: AbsPositionalDataSource<SportEvent>): SportEventGridPageListAdapter {
        return SportEventGridPageListAdapter(dataSource, loadLimit, useDynamicSize)
    }

    /**
     * No-op: removals made elsewhere leave this adapter's items untouched here.
     */
    override fun checkFavoriteRemove() = Unit
}
