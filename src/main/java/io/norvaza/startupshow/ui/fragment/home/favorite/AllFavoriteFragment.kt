/*
 * Hosts four favorite sections (movies, TV shows, sport events, live TV) in one scroll container
 * and decides which of them to show. initViews wires each child section so its load result comes
 * back through onDataLoaded with a ContentType, which records the result and reveals sections in
 * order. Offline, the sections give way to an offline layout and an error alert, and refresh
 * re-runs each section and re-toggles both layouts.
 */
package io.norvaza.startupshow.ui.fragment.home.favorite

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.isTrue
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment
import io.norvaza.startupshow.ui.fragment.home.empty.IEmptyFragment

class AllFavoriteFragment : AbsRefreshableFragment(R.layout.fragment_all_favorite), IEmptyFragment,
        ScrollableFragment {

    /**
     * Called by onDataLoaded; does nothing until the owner assigns it.
     */
    override var onEmptyData: () -> Unit = {}

    /**
     * Per-type load state: null means not reported yet, true means items were returned, and false
     * means none were. Every ContentType has an entry, so the all-false check needs all four
     * reports.
     */
    private val checkedList = ContentType.values().associateWith { null as Boolean? }.toMutableMap()

    /**
     * Filled in initViews, and its insertion order (MOVIE, TVSHOW, SPORTEVENT, LIVETV) is the
     * order in which onDataLoaded reveals sections.
     */
    private val fragmentMap = mutableMapOf<ContentType, VisibleFragment>()

    override fun initViewModels() {

    }

    override fun initViews() {
        // When offline, the sections are never wired, so fragmentMap stays empty and a later
        // refresh only toggles the layouts.
        if (!NetworkUtils.isConnected(requireContext())) {
            requireView().findViewById<NestedScrollView>(R.id.fragments_layout).visibility = View.GONE
            requireView().findViewById<View>(R.id.offline_layout).visibility = View.VISIBLE

            // Loading is stopped here because no section will report to end it.
            handleLoading(isLoading = false)

            (activity as AbsActivity).errorDialog?.showDataErrorAlert(requireContext(),
                    DataErrorType.ConnectionError)
            return
        }

        handleLoading(isLoading = true)

        (childFragmentManager.findFragmentById(R.id.fragment_movie) as? MovieFavoriteSectionFragment)?.let {
            // Each section starts hidden and is shown only by onDataLoaded; the safe cast skips a
            // missing or differently typed child.
            it.visibility = false
            it.onDataLoaded = { data: List<Movie> -> onDataLoaded(ContentType.MOVIE, data) }
            this.fragmentMap[ContentType.MOVIE] = it
        }

        (childFragmentManager.findFragmentById(R.id.fragment_tv_show) as? TvShowFavoriteSectionFragment)?.let {
            it.visibility = false
            it.onDataLoaded = { data: List<TvShow> -> onDataLoaded(ContentType.TVSHOW, data) }
            this.fragmentMap[ContentType.TVSHOW] = it
        }

        (childFragmentManager.findFragmentById(R.id.fragment_sportevent) as? SportEventFavoriteSectionFragment)?.let {
            it.visibility = false
            it.onDataLoaded = { data: List<SportEvent> -> onDataLoaded(ContentType.SPORTEVENT, data) }
            this.fragmentMap[ContentType.SPORTEVENT] = it
        }

        (childFragmentManager.findFragmentById(R.id.fragment_live_tv) as? LiveTvFavoriteSectionFragment)?.let {
            it.visibility = false
            it.onDataLoaded = { data: List<LiveTv> -> onDataLoaded(ContentType.LIVETV, data) }
            this.fragmentMap[ContentType.LIVETV] = it
        }
    }

    /**
     * Connectivity is read separately for each layout, so the offline layout and the section
     * container are set to opposite states.
     */
    override fun refresh() {
        (this.fragmentMap[ContentType.MOVIE] as? AbsRefreshableFragment)?.refresh()
        (this.fragmentMap[ContentType.TVSHOW] as? AbsRefreshableFragment)?.refresh()
        (this.fragmentMap[ContentType.SPORTEVENT] as? AbsRefreshableFragment)?.refresh()
        (this.fragmentMap[ContentType.LIVETV] as? AbsRefreshableFragment)?.refresh()

        requireView().findViewById<View>(R.id.offline_layout).apply {
            visibility = if (NetworkUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        }

        requireView().findViewById<NestedScrollView>(R.id.fragments_layout).apply {
            visibility = if (NetworkUtils.isConnected(requireContext())) View.VISIBLE else View.GONE
        }
    }

    /**
     * The offline image gets the padding_xlarge bottom margin only when the orientation is
     * ORIENTATION_UNDEFINED, and 0 otherwise.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        requireView().findViewById<View>(R.id.offline_layout).apply {
            findViewById<ImageView>(R.id.offline_image).apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = if (newConfig.orientation ==
                            Configuration.ORIENTATION_UNDEFINED) resources.getDimensionPixelSize(R.dimen.padding_xlarge)
                    else 0
                }
            }
        }

        super.onConfigurationChanged(newConfig)
    }

    override fun scrollToTop() {
        requireView().findViewById<NestedScrollView>(R.id.fragments_layout)
                .smoothScrollTo(0, 0)
    }

    private fun <T> onDataLoaded(type: ContentType, data: List<T>) {
        this.checkedList[type] = data.isNotEmpty()

        // Sections are revealed in order, only up to the first one that has not reported yet
        val totalChecked = this.fragmentMap.keys.takeWhile { this.checkedList[it] != null }
        // Example: MOVIE true, TVSHOW null and SPORTEVENT true give totalChecked [MOVIE], so only
        // MOVIE shows. Once TVSHOW reports false, MOVIE and SPORTEVENT both show.
        val visibleFragments = totalChecked.filter { this.checkedList[it].isTrue() }

        // Every section is set, so a section shown earlier is hidden again if a rerun reports it
        // empty.
        this.fragmentMap.forEach {
            it.value.visibility = visibleFragments.contains(it.key)
        }

        // Loading is cleared only when something is visible; if every section is empty, it stays
        // on here.
        if (visibleFragments.isNotEmpty()) {
            handleLoading(isLoading = false)
        }

        // The fragment may be detached by the time a section reports, and then the empty check is
        // skipped.
        val context = context ?: return
        if (this.checkedList.values.all { it == false } && NetworkUtils.isConnected(context)) {
            onEmptyData()
        }
    }

    enum class ContentType(val id: Int) {
        MOVIE(0),
        TVSHOW(1),
        SPORTEVENT(2),
        LIVETV(3)
    }

    companion object {

        fun create(): AllFavoriteFragment {
            return AllFavoriteFragment()
        }
    }
}
