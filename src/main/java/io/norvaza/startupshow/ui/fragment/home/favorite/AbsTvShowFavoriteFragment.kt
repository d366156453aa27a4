/*
 * Supplies the TV-show parts of AbsFavoriteFragment: a paging adapter for TvShow items, a favorite
 * list view model and a removal view model. Item clicks open the TV show screen, and a removal
 * entry found in the shared buffer is deleted from the adapter.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import io.norvaza.core.paging.AbsPositionalDataSource
import io.norvaza.core.viewmodel.favorite.FavoriteTvShowViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.utils.objects.NavigationUtils

sealed class AbsTvShowFavoriteFragment(private val loadLimit: Int, @LayoutRes contentLayoutId: Int, refreshOnResume: Boolean) : AbsFavoriteFragment<TvShow, CardViewablePagingAdapter<TvShow>>(contentLayoutId, refreshOnResume) {

    protected abstract val adjustWidth: Boolean

    /**
     * Scoped to this fragment, so each favorite screen instance keeps its own list state.
     */
    override val viewModel: FavoriteTvShowViewModel by viewModels({ this }, { appViewModelFactory })

    // Shared with the hosting activity so removals are seen by every favorite screen
    override val favoriteViewModel: UpdateFavoriteTvShowViewModel by activityViewModels { appViewModelFactory }

    override fun onItemClick(item: TvShow) {
        NavigationUtils.gotoTvShow(requireContext(), item)
    }

    override fun createAdapter(dataSource: AbsPositionalDataSource<TvShow>): CardViewablePagingAdapter<TvShow> {
        // adjustWidth comes from the concrete subclass and loadLimit from the constructor.
        return CardViewablePagingAdapter(dataSource, adjustWidth, loadLimit)
    }

    override fun checkFavoriteRemove() {
        // The safe cast yields null when the key is absent or holds a non-TvShow value, so nothing
        // is removed.
        val item = buffer.get("TV_SHOW_FAVORITE_REMOVE_ITEM") as? TvShow

        if (item != null) {
            itemAdapter.remove(item)
        }
    }
}
