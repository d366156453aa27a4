/*
 * Does the same wiring as the sport-event grid, for TV shows. It uses fragment-scoped view models
 * from appViewModelFactory and a lazily created card grid adapter, and a click opens the show
 * through NavigationUtils.gotoTvShow. create sets keyword, search callback and ids on a fresh
 * instance.
 */
package io.norvaza.startupshow.ui.fragment.search

import androidx.fragment.app.viewModels
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.search.SearchTvShowViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.ui.adapter.CardViewableGridAdapter
import io.norvaza.startupshow.ui.viewholder.CardViewableViewHolder
import io.norvaza.startupshow.utils.objects.NavigationUtils

class TvShowsSearchGridFragment : AbsSearchGridFragment<TvShow, CardViewableViewHolder<TvShow>>() {

    override val viewModel: SearchTvShowViewModel by viewModels { appViewModelFactory }
    override val favoriteViewModel: UpdateFavoriteTvShowViewModel by viewModels { appViewModelFactory }
    /**
     * by lazy builds one adapter per fragment instance, on first access.
     */
    override val itemGridAdapter: CardViewableGridAdapter<TvShow> by lazy { CardViewableGridAdapter<TvShow>() }

    override fun onItemClick(item: TvShow) {
        // requireContext throws IllegalStateException if the fragment is detached when the click
        // arrives.
        NavigationUtils.gotoTvShow(requireContext(), item)
    }

    companion object {
        /**
         * This is four, where the sport-event grid uses three; it is returned through getGridSize.
         */
        private const val GRID_SIZE = 4

        fun create(
            keyword: String? = null,
            onSearchCallback: () -> Unit = {},
            ids: List<String> = listOf()
        ): TvShowsSearchGridFragment = TvShowsSearchGridFragment().apply {
            this.onSearchCallback = onSearchCallback
            this.keyword = keyword
            this.ids.setAll(ids)
        }
    }

    override fun getGridSize(): Int = GRID_SIZE
}
