/*
 * Specializes the recent-items screen for SportEvent. Recent events come from a fragment-scoped
 * view model, and favorites go through an activity-scoped view model shared with other fragments
 * of the same activity. Tapping an event starts playback.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.recent.RecentSportEventViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteSportEventViewModel
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.utils.objects.PlayerUtils

abstract class AbsSportEventRecentFragment(
    contentLayoutId: Int, refreshOnResume: Boolean
) : AbsRecentFragment<SportEvent>(contentLayoutId, refreshOnResume) {

    protected abstract val useDynamicSize: Boolean
    override val recentViewModel: RecentSportEventViewModel by viewModels {
        appViewModelFactory
    }

    override val favoriteViewModel: UpdateFavoriteSportEventViewModel by activityViewModels {
        appViewModelFactory
    }

    override fun onItemClick(item: SportEvent) {
        // Playback needs the host activity as an AbsActivity; the cast throws if the fragment is
        // detached or hosted by another activity type.
        PlayerUtils.play(activity as AbsActivity, item)
    }
}
