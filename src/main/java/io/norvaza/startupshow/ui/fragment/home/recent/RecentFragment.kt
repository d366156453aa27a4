/*
 * Shows recent items in four child sections (movies, TV shows, sport events, live TV), each
 * revealed only once it and every earlier section have reported. initViews finds each child, hides
 * it, stores it in fragmentMap and routes its onDataLoaded callback here. Each report updates
 * checkedList, recomputes section visibility, ends loading and picks between the section list and
 * the empty screen. When offline only the offline layout is shown and no section is wired, so
 * refresh forwards to nothing.
 */
package io.norvaza.startupshow.ui.fragment.home.recent

import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.isTrue
import io.norvaza.core.viewmodel.recent.RecentViewModel
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.VisibleFragment
import io.norvaza.startupshow.ui.fragment.home.empty.EmptyRecentFragment
import io.norvaza.startupshow.ui.fragment.home.empty.IEmptyFragment

class RecentFragment(val isEmpty: (Boolean) -> Unit = { }) :
    AbsRefreshableFragment(R.layout.fragment_all_recent), IEmptyFragment {

    companion object {
        fun create() = RecentFragment()
    }

    enum class ContentType(val id: Int) {
        MOVIE(0),
        TVSHOW(1),
        SPORTEVENT(2),
        LIVETV(3)
    }

    // Becomes true once any report finds an entry that is not false; nothing in this class sets it
    // back to false.
    private var recentIsNotEmpty = false
    // Per type: null until that section reports, then true if it had items and false if it was
    // empty. Every type has an entry, even one whose section was not found in the layout.
    private val checkedList = ContentType.values().associateWith<ContentType, Boolean?> { null }
        .toMutableMap()
    // Filled in initViews in MOVIE, TVSHOW, SPORTEVENT, LIVETV order; the takeWhile in
    // onDataLoaded depends on this insertion order.
    private val fragmentMap = mutableMapOf<ContentType, VisibleFragment>()
    private val recentViewModel: RecentViewModel by viewModels { appViewModelFactory }

    private var firstTime = true
    override fun initViews() {
        if (!NetworkUtils.isConnected(requireContext())) {
            requireView().findViewById<View>(R.id.offline_layout).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.fragments_layout).visibility = View.GONE
        } else {
            handleLoading(true)
            (childFragmentManager.findFragmentById(R.id.fragment_movie) as? MovieRecentSectionFragment)?.apply {
                visibility = false
                onDataLoaded = { onDataLoaded(ContentType.MOVIE, it) }
                fragmentMap[ContentType.MOVIE] = this
            }

            (childFragmentManager.findFragmentById(R.id.fragment_tv_show) as? TvShowRecentSectionFragment)?.apply {
                visibility = false
                onDataLoaded = { onDataLoaded(ContentType.TVSHOW, it) }
                fragmentMap[ContentType.TVSHOW] = this
            }

            (childFragmentManager.findFragmentById(R.id.fragment_sportevent) as? SportEventRecentSectionFragment)?.apply {
                visibility = false
                onDataLoaded = { onDataLoaded(ContentType.SPORTEVENT, it) }
                fragmentMap[ContentType.SPORTEVENT] = this
            }

            (childFragmentManager.findFragmentById(R.id.fragment_live_tv) as? LiveTvRecentSectionFragment)?.apply {
                visibility = false
                onDataLoaded = { onDataLoaded(ContentType.LIVETV, it) }
                fragmentMap[ContentType.LIVETV] = this
            }


        }
    }

    override fun initViewModels() {

    }

    override var onEmptyData: () -> Unit = {
        setupEmptyFragment()
    }


    override fun refresh() {
        (fragmentMap[ContentType.MOVIE] as? AbsRefreshableFragment)?.refresh()
        (fragmentMap[ContentType.TVSHOW] as? AbsRefreshableFragment)?.refresh()
        (fragmentMap[ContentType.SPORTEVENT] as? AbsRefreshableFragment)?.refresh()
        (fragmentMap[ContentType.LIVETV] as? AbsRefreshableFragment)?.refresh()
    }

    // Example: MOVIE reports empty while TVSHOW is still null and SPORTEVENT has items, so
    // keysToProcess is [MOVIE] and nothing shows; when TVSHOW then reports items, keysToProcess
    // runs MOVIE to SPORTEVENT and TVSHOW and SPORTEVENT become visible.
    private fun <T> onDataLoaded(type: ContentType, data: List<T>) {

        checkedList[type] = data.isNotEmpty()
        // Sections are shown in order, only up to the first one that has not reported yet
        val keysToProcess = fragmentMap.keys.takeWhile {
            checkedList[it] != null
        }
        val readyList = keysToProcess.filter {
            checkedList[it].isTrue()
        }
        fragmentMap.forEach {
            it.value.visibility = readyList.contains(it.key)
        }
        if (readyList.isNotEmpty()) {
            handleLoading(false)
        }
        // Only once every section has answered without items, so an early empty result waits for
        // the others.
        if (checkedList.values.all { it == false }) {
            onEmptyData()
        } else {
            // A section still null also lands here, so an early empty report switches to the
            // section list rather than the empty screen.
            recentIsNotEmpty = true
        }

        handleScreenState(recentIsNotEmpty)
    }

    fun handleScreenState(recentIsNotEmpty: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.empty_fragment_container).visibility = if (recentIsNotEmpty) View.GONE else View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.fragments_layout).visibility = if (recentIsNotEmpty) View.VISIBLE else View.GONE
        isEmpty(!recentIsNotEmpty)
    }

    fun setupEmptyFragment() {
        childFragmentManager.beginTransaction().replace(tv.startupshop.android.R.id.empty_fragment_container, EmptyRecentFragment()).commit()
    }

    fun clearRecent() {
        recentViewModel.clearAllRecent()
    }
}
