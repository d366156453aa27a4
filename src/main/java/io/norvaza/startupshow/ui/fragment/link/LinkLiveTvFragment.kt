/*
 * Shows live TV channels in a three-column grid, grouped by a category picked from a spinner.
 * initViewModels subscribes to LinkViewModel's category data and then calls updateM3u on it. Each
 * category list sets the spinner entries, and picking an entry replaces the adapter's channels.
 * Tapping a channel passes the shown list and that channel's index to PlayerUtils.play.
 */
package io.norvaza.startupshow.ui.fragment.link

import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.viewmodel.LinkViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.data.entity.category.LiveTvCategory
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.LiveTvListAdapter
import io.norvaza.startupshow.ui.decorations.VerticalGridItemDecoration
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.utils.objects.PlayerUtils
import kotlinx.android.synthetic.main.fragment_livetv.*

class LinkLiveTvFragment : AbsFragment(R.layout.fragment_livetv) {

    companion object {
        fun create() = LinkLiveTvFragment()

        private const val GRID_SIZE = 3
    }

    private val viewModel by viewModels<LinkViewModel> { appViewModelFactory }

    private val liveTvListAdapter by lazy { LiveTvListAdapter() }

    override fun initViewModels() {
        viewModel.liveTvCategoryLiveData.handle(this, ::onCategories)

        viewModel.updateM3u()
    }

    override fun initViews() {
        recycler_view.run {
            layoutManager = GridLayoutManager(context, GRID_SIZE)
            adapter = liveTvListAdapter

            val padding = resources.getDimensionPixelSize(R.dimen.padding_large)
            // The decoration takes the same column count as the layout manager, so both follow
            // GRID_SIZE.
            addItemDecoration(VerticalGridItemDecoration(padding, GRID_SIZE))
        }

        liveTvListAdapter.setOnClickListener(::onItemClick)
    }

    private fun onItemClick(item: LiveTv) {
        val data = liveTvListAdapter.data
        // The position is the item's index in the list the adapter shows, e.g. tapping the third
        // channel gives position 2.
        val playObject = LiveTvPlayObject(
            medias = data,
            position = data.indexOf(item)
        )

        PlayerUtils.play(activity as AbsActivity, playObject, update = false)
    }

    private fun onCategories(categories: List<LiveTvCategory>) {
        // An empty category list hides the content layout.
        not_empty_layout.visibility = if (categories.isEmpty()) View.GONE else View.VISIBLE

        // Entries keep the order of categories, so a spinner position indexes straight into the
        // list this listener holds.
        spinner.setData(categories.map { it.category.category.title })
        spinner.setOnItemSelectedListener { _, position ->
            liveTvListAdapter.update(categories[position].liveTvs)
        }
    }
}
