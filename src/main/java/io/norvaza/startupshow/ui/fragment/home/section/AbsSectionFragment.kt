/*
 * Base for home-screen section fragments: observes the view model's paged categories, then passes
 * the plain categories to categoriesCallback and the full data to a section list adapter.
 * Connectivity decides whether the offline layout or the list is shown. Long clicks toggle a
 * favourite locally and in the favourite view model, and refresh invalidates the adapter's
 * children.
 */
package io.norvaza.startupshow.ui.fragment.home.section

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.viewmodel.home.AbsHomeViewModel
import io.norvaza.core.viewmodel.update.favorite.AbsUpdateFavoriteViewModel
import io.norvaza.data.entity.category.Category
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.HomeSectionListAdapter
import io.norvaza.startupshow.ui.decorations.VerticalListItemDecoration
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment

abstract class AbsSectionFragment<T> : AbsRefreshableFragment(R.layout.fragment_recycler_view),
    ScrollableFragment where T : Identifiable, T : CardViewable {

    protected abstract val viewModel: AbsHomeViewModel<T>
    protected abstract val favoriteViewModel: AbsUpdateFavoriteViewModel<T>

    /**
     * Lazy, so the adapter is created on first use, at the latest when initViews attaches it.
     */
    private val sectionListAdapter: HomeSectionListAdapter<T> by lazy {
        HomeSectionListAdapter<T>()
    }

    /**
     * Called with the categories, without their paging data, on every emission. Defaults to a
     * no-op.
     */
    protected var categoriesCallback: (List<Category>) -> Unit = { }

    /**
     * Starts observing first, then requests the initial load with firstLoad = true.
     */
    override fun initViewModels() {
        viewModel.categoryLiveData
            .handle(this, this::onCategories)

        viewModel.update(firstLoad = true)
    }

    override fun initViews() {
        // Connectivity is read only here, so the offline layout and the list always show opposite
        // visibility. Nothing in this class updates them when connectivity changes later.
        requireView().findViewById<View>(R.id.offline_layout).isVisible =
            !NetworkUtils.isConnected(requireContext())

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)

        recyclerView.isVisible = NetworkUtils.isConnected(requireContext())

        (recyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
            supportsChangeAnimations = false
        }

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = sectionListAdapter

        recyclerView.addItemDecoration(
            VerticalListItemDecoration(
                spaceTop = recyclerView.resources.getDimension(
                    R.dimen.padding_xlarge
                ).toInt()
            )
        )

        sectionListAdapter.apply {
            onClick = this@AbsSectionFragment::onItemClick
            onLongClick = this@AbsSectionFragment::onItemLongClick
        }
    }

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .smoothScrollToPosition(0)
    }

    protected abstract fun onItemClick(item: T)

    private fun onCategories(categories: List<AbsHomeViewModel.PagedCategory<T>>) {
        categoriesCallback(categories.map { it.category })
        sectionListAdapter.update(categories)

        // Caches one view more than the category count. For example, 5 categories give a cache of
        // 6, so rows scrolled off screen are kept instead of rebound.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .setItemViewCacheSize(categories.size + 1)
    }

    /**
     * Online, the item's isFavorite is flipped locally right after the view model call, then the
     * row is redrawn and a toast shows the new state. Offline, a connection error alert appears
     * only if the activity's errorDialog is non-null. The cast requires the host activity to be an
     * AbsActivity.
     */
    private fun onItemLongClick(item: T) {
        if (NetworkUtils.isConnected(requireContext()))
            item.also { favoriteViewModel.toggleFavorite(it) }
                .also { it.isFavorite = !it.isFavorite }
                .also { sectionListAdapter.update(item) }
                .also { ToastUtils.showFavoriteToast(requireContext(), it) }
        else
            (requireActivity() as AbsActivity).errorDialog
                ?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
    }

    override fun refresh() = sectionListAdapter.invalidateChildren()

    override fun onConfigurationChanged(newConfig: Configuration) {
        val offlineImage =
            requireView().findViewById<View>(R.id.offline_layout)
                .findViewById<ImageView>(R.id.offline_image)

        with(offlineImage.layoutParams as ViewGroup.MarginLayoutParams) {
            // Mutates the offline image's existing layout params in place before super runs. The
            // xlarge bottom margin applies only when orientation is undefined; otherwise it is 0.
            bottomMargin = if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)
                resources.getDimensionPixelSize(R.dimen.padding_xlarge)
            else
                0
        }

        super.onConfigurationChanged(newConfig)
    }
}
