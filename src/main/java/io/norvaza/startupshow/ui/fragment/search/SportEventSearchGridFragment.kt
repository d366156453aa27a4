/*
 * Fills in the sport-event parts of the shared search grid base class. It supplies fragment-scoped
 * search and favourite-update view models, a lazily built list adapter, and a click handler that
 * passes the chosen event to PlayerUtils.play. Instances are built through create, which sets
 * keyword, callback and ids on the new fragment.
 */
package io.norvaza.startupshow.ui.fragment.search

import androidx.fragment.app.viewModels
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.search.SearchSportEventViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteSportEventViewModel
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.SportEventListAdapter
import io.norvaza.startupshow.ui.viewholder.SportEventGridItemViewHolder
import io.norvaza.startupshow.utils.objects.PlayerUtils

class SportEventSearchGridFragment : AbsSearchGridFragment<SportEvent, SportEventGridItemViewHolder>() {

    override val viewModel: SearchSportEventViewModel by viewModels { appViewModelFactory }
    override val favoriteViewModel: UpdateFavoriteSportEventViewModel by viewModels { appViewModelFactory }
    override val itemGridAdapter: SportEventListAdapter by lazy { SportEventListAdapter() }

    override fun onItemClick(item: SportEvent) {
        // The cast needs the fragment to be attached to an activity that extends AbsActivity;
        // otherwise it throws.
        PlayerUtils.play(activity as AbsActivity, item)
    }

    companion object {
        private const val GRID_SIZE = 3

        /**
         * Called with no arguments, it gives a null keyword, a no-op callback and an empty id
         * list.
         */
        fun create(
            keyword: String? = null,
            onSearchCallback: () -> Unit = {},
            ids: List<String> = listOf()
        ): SportEventSearchGridFragment {
            return SportEventSearchGridFragment().apply {
                this.onSearchCallback = onSearchCallback
                this.keyword = keyword
                this.ids.setAll(ids)
            }
        }
    }

    override fun getGridSize(): Int = GRID_SIZE
}
