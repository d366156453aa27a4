/*
 * Base for recent live-TV lists: binds AbsRecentFragment to live-TV view models and, on a tap,
 * plays the shown list from the tapped channel. Subclasses pass layout and refresh-on-resume
 * through and choose useDynamicSize.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.viewmodel.recent.RecentLiveTvViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.utils.objects.PlayerUtils

sealed class AbsLiveTvRecentFragment(
    contentLayoutId: Int,
    refreshOnResume: Boolean
) : AbsRecentFragment<LiveTv>(contentLayoutId, refreshOnResume) {

    protected abstract val useDynamicSize: Boolean

    override val recentViewModel: RecentLiveTvViewModel by viewModels { appViewModelFactory }
    override val favoriteViewModel: UpdateFavoriteLiveTvViewModel by activityViewModels { appViewModelFactory }

    override fun onItemClick(item: LiveTv) {
        val data = itemAdapter.data
        // The start position is the first match in the adapter data; e.g. tapping B in [A, B, C]
        // gives index 1.
        val playObject = LiveTvPlayObject(data, data.indexOf(item))

        PlayerUtils.play(activity as AbsActivity, playObject)
    }
}
