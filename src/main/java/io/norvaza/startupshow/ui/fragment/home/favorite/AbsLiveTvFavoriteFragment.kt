/*
 * Live TV version of the favorites list. Its list view model is scoped to this fragment, while the
 * favorite-toggling view model is shared across the activity. It builds a LiveTvPageListAdapter
 * from the source, the loadLimit given to the constructor and each subclass's useDynamicSize.
 * Being sealed, it can only be extended within its own module and package.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.paging.AbsPositionalDataSource
import io.norvaza.core.viewmodel.favorite.FavoriteLiveTvViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.LiveTvPageListAdapter
import io.norvaza.startupshow.utils.objects.PlayerUtils

sealed class AbsLiveTvFavoriteFragment(
  private val loadLimit: Int,
  @LayoutRes layout: Int,
  refreshOnResume: Boolean,
) : AbsFavoriteFragment<LiveTv, LiveTvPageListAdapter>(layout, refreshOnResume) {
  override val viewModel: FavoriteLiveTvViewModel by viewModels { appViewModelFactory }
  override val favoriteViewModel: UpdateFavoriteLiveTvViewModel by activityViewModels {
    appViewModelFactory
  }

  /**
   * Playback gets the whole loaded list with the clicked item's index as the start. For example,
   * tapping the third entry passes index 2.
   */
  override fun onItemClick(item: LiveTv) {
    val dataList = itemAdapter.dataList
    val playObject = LiveTvPlayObject(dataList, dataList.indexOf(item))
    PlayerUtils.play(activity as AbsActivity, playObject)
  }

  protected abstract val useDynamicSize: Boolean

  override fun createAdapter(dataSource: AbsPositionalDataSource<LiveTv>): LiveTvPageListAdapter =
    LiveTvPageListAdapter(dataSource, useDynamicSize, loadLimit)

  /**
   * Items listed in the buffer under this key are removed from the adapter one by one. A missing
   * key or a value that is not a list leaves the adapter unchanged.
   */
  override fun checkFavoriteRemove() {
    (buffer["LIVE_TV_FAVORITE_REMOVE_ITEM"] as? List<LiveTv>)?.let {
      it.forEach { item ->
        itemAdapter.remove(item)
      }
    }
  }
}
