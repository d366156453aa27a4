/*
 * Shows live-TV search results in a three-column grid on top of AbsSearchGridFragment. It supplies
 * a search view model and a favorite-update view model built by appViewModelFactory, a list
 * adapter created on first use, and a click handler that starts playback. The companion create
 * sets keyword, callback and ids on a new instance.
 */
package io.norvaza.startupshow.ui.fragment.search

import androidx.fragment.app.viewModels
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.search.SearchLiveTvViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.LiveTvListAdapter
import io.norvaza.startupshow.ui.viewholder.LiveTvItemViewHolder
import io.norvaza.startupshow.utils.objects.PlayerUtils

class LiveTvSearchGridFragment : AbsSearchGridFragment<LiveTv, LiveTvItemViewHolder>() {
    override val viewModel by viewModels<SearchLiveTvViewModel> { appViewModelFactory }
    override val favoriteViewModel by viewModels<UpdateFavoriteLiveTvViewModel> { appViewModelFactory }

    override val itemGridAdapter by lazy { LiveTvListAdapter() }

    override fun onItemClick(item: LiveTv) {
        val data = itemGridAdapter.data
        // The clicked item's position in the adapter's current data becomes the start index, so
        // the player receives the whole result list. indexOf returns the first equal entry, or -1
        // if the item is absent.
        val playObject = LiveTvPlayObject(data, data.indexOf(item))
        PlayerUtils.play(activity as AbsActivity, playObject)
    }

    override fun getGridSize(): Int = GRID_SIZE

    companion object {
        private const val GRID_SIZE = 3

        fun create(
            keyword: String? = null,
            onSearchCallback: () -> Unit = {},
            ids: List<String> = listOf()
        ): LiveTvSearchGridFragment {
            return LiveTvSearchGridFragment().apply {
                this.onSearchCallback = onSearchCallback
                this.keyword = keyword
                this.ids setAll ids
            }
        }
    }
}
