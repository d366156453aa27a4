/*
 * Shows the home screen header (logo, section and subsection dropdowns, sort, clear-recent and
 * cast buttons) and hosts one child fragment at a time in home_fragment_container, chosen by the
 * selected section. updateFragment is the central switch: it resets the header, records
 * sectionPosition and subsectionPosition, and replaces the child. The dropdown dialogs read those
 * positions back through lambdas to mark the current choice. The My List path goes through
 * onMyListFragment, which wires a sort dialog for each favorite grid and an empty-data callback
 * leading to manageEmptyFragment. appCategory and myListCategory survive recreation through the
 * saved-state bundle, and the cast session listener is attached in onResume and removed in
 * onPause.
 */
package io.norvaza.startupshow.ui.fragment.home

import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener

import io.norvaza.core.enums.AppCategory
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.isTrue
import io.norvaza.core.utils.mapStringRes
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.data.entity.category.Category
import io.norvaza.data.enumes.MyListCategory
import io.norvaza.data.enumes.SortOrders
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.fragment.base.MainFragment
import io.norvaza.startupshow.ui.fragment.home.category.LiveTvFragment
import io.norvaza.startupshow.ui.fragment.home.category.SportEventFragment
import io.norvaza.startupshow.ui.fragment.home.empty.EmptyFragment
import io.norvaza.startupshow.ui.fragment.home.empty.IEmptyFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.AbsFavoriteFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.AllFavoriteFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.LiveTvFavoriteGridFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.MovieFavoriteGridFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.SportEventFavoriteGridFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.TvShowFavoriteEpisodesFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.TvShowFavoriteGridFragment
import io.norvaza.startupshow.ui.fragment.home.grid.MovieGridFragment
import io.norvaza.startupshow.ui.fragment.home.grid.TvShowGridFragment
import io.norvaza.startupshow.ui.fragment.home.recent.RecentFragment
import io.norvaza.startupshow.ui.fragment.home.section.MoviesFragment
import io.norvaza.startupshow.ui.fragment.home.section.TvShowsFragment
import io.norvaza.startupshow.ui.fragment.home.tvguide.TvGuideFavoriteFragment
import io.norvaza.startupshow.ui.fragment.home.tvguide.TvGuideFragment
import io.norvaza.startupshow.utils.manager.CastPlayerManager
import io.norvaza.startupshow.utils.objects.Alert
import io.norvaza.startupshow.utils.objects.ImageUtils
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.showHomeCategoriesDialog
import io.norvaza.startupshow.utils.objects.showHomeTypeDialog
import io.norvaza.startupshow.utils.objects.showMyListTypeDialog

import kotlinx.android.synthetic.main.fragment_home.view.*

import timber.log.Timber

/**
 * Nested Empty*Fragment classes reach back into this class through parentFragment, so they only
 * act while hosted as its children.
 */
class HomeFragment : AbsFragment(R.layout.fragment_home), MainFragment {

    companion object {
        /**
         * Bundle keys written in onSaveInstanceState and read back in onCreate.
         */
        private const val APP_CATEGORY_KEY = "APP_CATEGORY_KEY"
        private const val MY_LIST_CATEGORY_KEY = "MY_LIST_CATEGORY_KEY"

        // home tabs position
        private const val MOVIES_POSITION = 0
        /**
         * sectionPosition takes one of these values, and showHomeTypeDialog reads it through a
         * lambda when the dialog opens.
         */
        private const val TV_SHOW_POSITION = 1
        private const val SPORTS_VOD_POSITION = 2
        private const val LIVE_TV_POSITION = 3
        private const val TV_GUIDE_POSITION = 4
        private const val MY_LIST_POSITION = 5
        private const val RECENT_POSITION = 6

        // my list tabs position
        private const val MY_MOVIES_POSITION = 1
        /**
         * My List positions start at 1 because ALL_MY_LIST uses DEFAULT_SUBSECTION_POSITION, which
         * is 0.
         */
        private const val MY_TV_SHOW_POSITION = 2
        private const val MY_LAST_EPISODES_POSITION = 3
        private const val MY_SPORT_EVENTS_POSITION = 4
        private const val MY_CHANNELS_POSITION = 5
        private const val MY_TV_GUIDE_POSITION = 6

        /**
         * Index 0 is also the "all genres" entry that updateCategoriesDialog inserts in front of
         * the category titles.
         */
        private const val DEFAULT_SUBSECTION_POSITION = 0

        /**
         * The section is stored in a field, not in arguments, so it is carried across recreation
         * only by onSaveInstanceState and onCreate. A fresh instance with no saved value falls
         * back to settingsViewModel.appCategory in initViews.
         */
        fun create(defaultSection: AppCategory = AppCategory.MOVIES): HomeFragment {
            return HomeFragment().apply {
                appCategory = defaultSection
            }
        }
    }

    // Main properties
    private val settingsViewModel by viewModels<SettingsViewModel> { appViewModelFactory }
    /**
     * Kotlin's lazy caches whatever the first access returns, including null. The first access is
     * in onResume, where the context is available.
     */
    protected val castPlayerManager by lazy { context?.let { CastPlayerManager.getInstance(it) } }

    /**
     * Null until create or a restored bundle sets it; updateFragment overwrites it with each
     * section it shows.
     */
    private var appCategory: AppCategory? = null
    /**
     * Starts at ALL_MY_LIST and is refreshed from settingsViewModel in onResume and whenever a
     * section other than MY_LIST is shown.
     */
    private var myListCategory = MyListCategory.ALL_MY_LIST
    /**
     * The subsection button always calls this holder, so swapping the lambda changes the button's
     * action without installing a new listener. updateFragment resets it to a no-op on each
     * section change, and MoviesFragment or TvShowsFragment fill it in once their categories
     * arrive.
     */
    private var subsectionCallback: () -> Unit = { }
    /**
     * Both positions are read lazily by the dropdown dialogs, so they must be updated before the
     * user can open a dialog.
     */
    internal var sectionPosition = 0
    internal var subsectionPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState?.getSerializable(APP_CATEGORY_KEY) as? AppCategory)?.let { appCategory = it }
        // The elvis keeps the current default when nothing was saved under the key.
        myListCategory =
            savedInstanceState?.getSerializable(MY_LIST_CATEGORY_KEY) as? MyListCategory
            ?: myListCategory
    }

    /**
     * The first updateFragment call shows the restored or created section, or else the one stored
     * in settings. Its isAdded check lets it run here safely.
     */
    override fun initViews() {
        // Set logo image view
        ImageUtils.loadIntoLogo(
            context = requireContext(),
            logoResId = BrandingUtils.logo,
            imageView = requireView().findViewById(R.id.logo)
        )

        // Set dropdown and cast button click listeners
        updateFragment(appCategory ?: settingsViewModel.appCategory)
        // The second lambda is evaluated when the dialog asks for it, so the checked item always
        // matches the section currently shown.
        requireView().section_button.setOnClickListener {
            requireContext().showHomeTypeDialog({ updateFragment(it) }, { sectionPosition })
        }
        // The cast button is visible only while casting; see onResume.
        requireView().cast_button.setOnClickListener {
            NavigationUtils.gotoCastPlayer(requireContext())
        }
    }

    /**
     * This fragment observes no view models directly; settingsViewModel is only read on demand.
     */
    override fun initViewModels() {}

    override fun onResume() {
        super.onResume()
        // Settings win over the value restored in onCreate. This affects only the next My List
        // opening and does not redraw the child already shown.
        myListCategory = settingsViewModel.myListCategory

        // Sets the initial visibility from the manager's current casting state; the listener below
        // then keeps it in sync.
        requireView().cast_button.visibility =
            if (castPlayerManager?.isCasting.isTrue()) View.VISIBLE else View.GONE
        // Registered on every resume and cleared in onPause, so at most one HomeFragment listens
        // at a time.
        castPlayerManager?.setSessionListener(object : SessionAvailabilityListener {
            override fun onCastSessionAvailable() {
                // Session callbacks can arrive after the view is destroyed, where requireView
                // would throw.
                if (view == null) return
                requireView().cast_button.visibility = View.VISIBLE
            }

            override fun onCastSessionUnavailable() {
                // Same guard as above, for the unavailable case.
                if (view == null) return
                requireView().cast_button.visibility = View.GONE
            }
        })
    }

    override fun onPause() {
        // The manager is a singleton, so it lets go of this fragment until the next resume.
        castPlayerManager?.setSessionListener(null)
        super.onPause()
    }

    /**
     * Both fields are written so onCreate can restore the section and the My List filter after
     * process or configuration recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(APP_CATEGORY_KEY, appCategory)
        outState.putSerializable(MY_LIST_CATEGORY_KEY, myListCategory)
        super.onSaveInstanceState(outState)
    }

    /**
     * Also called from dialog callbacks and from the empty-state fragments' buttons, which can
     * fire after this fragment is detached; the isAdded check avoids requireView and getString
     * failing then.
     */
    internal fun updateFragment(type: AppCategory) {
        if (!isAdded) return
        // Update dropdown text views and visibility
        requireView().section_button.text = getString(type.titleResId)
        requireView().subsection_button.text = getString(R.string.category_all_genres)
        // Cleared so that a tap on the subsection button cannot open the previous section's
        // categories before the new child delivers its own.
        subsectionCallback = { }
        requireView().subsection_button.setOnClickListener {
            subsectionCallback.invoke()
        }
        requireView().subsection_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.text_normal))
        // Only Movies, TV Shows and My List have a subsection choice, so the button is hidden for
        // every other section.
        requireView().subsection_button.visibility = when (type) {
            AppCategory.MOVIES, AppCategory.TV_SHOWS, AppCategory.MY_LIST -> View.VISIBLE
            else -> View.GONE
        }
        // Both start hidden for every section. onMyListFragment may show sort again, and
        // RecentFragment's callback may show clear-recent.
        requireView().sort_button.visibility = View.GONE
        requireView().clear_recent_button.visibility = View.GONE
        // For MY_LIST the in-memory choice is kept, so a subfilter picked during this session or
        // restored from the bundle is shown again.
        if (type != AppCategory.MY_LIST) myListCategory = settingsViewModel.myListCategory

        when (type) {
            // The genre subsection goes back to "all genres" (index 0) each time the full movies
            // section is shown.
            AppCategory.MOVIES -> {
                sectionPosition = MOVIES_POSITION
                subsectionPosition = DEFAULT_SUBSECTION_POSITION
                // The subsection callback is assigned only when MoviesFragment delivers its
                // categories; until then a tap does nothing.
                replaceFragment(MoviesFragment.create { data ->
                    subsectionCallback = { updateCategoriesDialog(AppCategory.MOVIES, data) }
                })
            }
            AppCategory.TV_SHOWS -> {
                sectionPosition = TV_SHOW_POSITION
                subsectionPosition = DEFAULT_SUBSECTION_POSITION
                replaceFragment(TvShowsFragment.create { data ->
                    subsectionCallback = { updateCategoriesDialog(AppCategory.TV_SHOWS, data) }
                })
            }
            // The subsection button is hidden for this section and the next two, so
            // subsectionPosition is left unchanged.
            AppCategory.SPORTS_VOD -> {
                sectionPosition = SPORTS_VOD_POSITION
                replaceFragment(SportEventFragment.create())
            }
            AppCategory.LIVE_TV -> {
                sectionPosition = LIVE_TV_POSITION
                replaceFragment(LiveTvFragment.create())
            }
            AppCategory.TV_GUIDE -> {
                sectionPosition = TV_GUIDE_POSITION
                replaceFragment(TvGuideFragment.create())
            }
            // onMyListFragment sets subsectionPosition itself from the My List type.
            AppCategory.MY_LIST -> {
                sectionPosition = MY_LIST_POSITION
                onMyListFragment(myListCategory)
            }
            AppCategory.RECENT -> {
                sectionPosition = RECENT_POSITION
                onRecentFragment()
            }
        }
        // Assigned last, so onSaveInstanceState always stores the section most recently shown.
        appCategory = type
    }

    /**
     * The dialog list is the category titles with "all genres" prepended, so dialog index i maps
     * to data[i - 1]. Example: with data [Action, Drama], tapping Drama gives it = 2 and data[1].
     */
    internal fun updateCategoriesDialog(type: AppCategory, data: List<Category>) {
        val items = data.map { it.title }.toMutableList()
        items.add(0, getString(R.string.category_all_genres))
        requireContext().showHomeCategoriesDialog(items, {
            // items[it] is read from the prepended list, so the button text matches the tapped
            // entry, including "all genres".
            requireView().subsection_button.text = items[it]
            requireView().subsection_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.text_normal))
            subsectionPosition = it
            // Index 0 reloads the whole section through updateFragment, which also resets the
            // button text and subsectionPosition to 0.
            if (it == 0) updateFragment(type)
            else when (type) {
                AppCategory.MOVIES ->
                    replaceFragment(MovieGridFragment.create(data[it - 1]))
                AppCategory.TV_SHOWS ->
                    replaceFragment(TvShowGridFragment.create(data[it - 1]))
                else -> Timber.e("can't show grid for $type")
            }
        }, { subsectionPosition })
    }

    /**
     * Calls itself again from the subsection dialog, so each choice rebuilds the button, the sort
     * visibility and the child fragment from scratch.
     */
    internal fun onMyListFragment(type: MyListCategory) {
        // Setup dropdown views
        requireView().subsection_button.text = getString(type.mapStringRes())
        requireView().subsection_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.text_normal))
        requireView().subsection_button.setOnClickListener {
            requireContext().showMyListTypeDialog({ onMyListFragment(it) }, { subsectionPosition })
        }
        // Sort is offered only for the four grid types that get a sort dialog below.
        requireView().sort_button.visibility = if (type == MyListCategory.MY_TV_GUIDE ||
            type == MyListCategory.MY_LAST_EPISODES ||
            type == MyListCategory.ALL_MY_LIST
        )
            View.GONE
        else View.VISIBLE
        // Stored so a later updateFragment(MY_LIST) and onSaveInstanceState both see the current
        // filter.
        myListCategory = type

        // Open fragment
        val fragment = when (type) {
            MyListCategory.ALL_MY_LIST -> {
                // ALL_MY_LIST shares index 0 with the default subsection.
                subsectionPosition = DEFAULT_SUBSECTION_POSITION
                AllFavoriteFragment.create()
            }
            MyListCategory.MY_MOVIES -> {
                subsectionPosition = MY_MOVIES_POSITION
                // The sort listener captures this grid instance, so it keeps acting on it until
                // another branch replaces the listener. Offline taps show the connection error
                // instead of the dialog.
                MovieFavoriteGridFragment().also { favorite ->
                    requireView().sort_button.setOnClickListener {
                        context?.let { context ->
                            if (!NetworkUtils.isConnected(requireContext())) (activity as AbsActivity).errorDialog?.showDataErrorAlert(context, DataErrorType.ConnectionError)
                            else
                                Alert(context)
                                    .setTitle(getString(R.string.sort_by))
                                    .setSingleChoiceItems(
                                        arrayOf(
                                            getString(R.string.sort_alphabet),
                                            getString(R.string.sort_release_date),
                                            getString(R.string.sort_date_added)
                                        ),
                                        favorite.order.ordinal
                                    ) { dialog, which ->
                                        if (favorite.order.ordinal != which) {
                                            // The checked index is order.ordinal, so the three
                                            // strings must follow the declaration order of
                                            // SortOrders. The loading indicator is shown only when
                                            // the grid has content; isEmpty is set by the empty
                                            // callback below.
                                            if (!favorite.isEmpty) handleLoading(true)
                                            // Maps the tapped index straight back to the enum by
                                            // position. A tap on the current order only dismisses
                                            // the dialog.
                                            favorite.order = SortOrders.values()[which]
                                        }
                                        dialog.dismiss()
                                    }
                                    .show()
                        }
                    }
                }
            }
            MyListCategory.MY_TV_SHOWS -> {
                subsectionPosition = MY_TV_SHOW_POSITION
                // Same sort dialog as for movies, with the same three options indexed by ordinal.
                TvShowFavoriteGridFragment().also { favorite ->
                    requireView().sort_button.setOnClickListener {
                        context?.let { context ->
                            if (!NetworkUtils.isConnected(requireContext())) (activity as AbsActivity).errorDialog?.showDataErrorAlert(context, DataErrorType.ConnectionError)
                            else
                                Alert(context)
                                    .setTitle(getString(R.string.sort_by))
                                    .setSingleChoiceItems(
                                        arrayOf(
                                            getString(R.string.sort_alphabet),
                                            getString(R.string.sort_release_date),
                                            getString(R.string.sort_date_added)
                                        ),
                                        favorite.order.ordinal
                                    ) { dialog, which ->
                                        if (favorite.order.ordinal != which) {
                                            // The loading indicator is skipped when the empty
                                            // callback has already marked this grid empty.
                                            if (!favorite.isEmpty) handleLoading(true)
                                            favorite.order = SortOrders.values()[which]
                                        }
                                        dialog.dismiss()
                                    }
                                    .show()
                        }
                    }
                }
            }
            MyListCategory.MY_LAST_EPISODES -> {
                subsectionPosition = MY_LAST_EPISODES_POSITION
                // No sort button for this type, so it gets no listener.
                TvShowFavoriteEpisodesFragment.create()
            }
            MyListCategory.MY_SPORT_EVENTS -> {
                subsectionPosition = MY_SPORT_EVENTS_POSITION
                // Only two options are offered here, so indices are mapped explicitly rather than
                // by ordinal.
                SportEventFavoriteGridFragment().also { favorite ->
                    requireView().sort_button.setOnClickListener {
                        context?.let { context ->
                            if (!NetworkUtils.isConnected(requireContext())) (activity as AbsActivity).errorDialog?.showDataErrorAlert(context, DataErrorType.ConnectionError)
                            else
                                Alert(context)
                                    .setTitle(getString(R.string.sort_by))
                                    .setSingleChoiceItems(
                                        arrayOf(
                                            getString(R.string.sort_release_date),
                                            getString(R.string.sort_date_added)
                                        ),
                                        when (favorite.order) {
                                            // Example: an order of DATE_ADDED marks index 1. Any
                                            // order outside the two choices passes -1 as the
                                            // checked index.
                                            SortOrders.RELEASE_DATE -> 0
                                            SortOrders.DATE_ADDED -> 1
                                            else -> -1
                                        }
                                    ) { dialog, which ->
                                        when (which) {
                                            0 -> {
                                                // The order is reassigned and the loader shown only
                                                // when the choice differs from the current order.
                                                if (favorite.order != SortOrders.RELEASE_DATE) {
                                                    if (!favorite.isEmpty) handleLoading(true)
                                                    favorite.order = SortOrders.RELEASE_DATE
                                                }
                                            }
                                            1 -> {
                                                if (favorite.order != SortOrders.DATE_ADDED) {
                                                    if (!favorite.isEmpty) handleLoading(true)
                                                    favorite.order = SortOrders.DATE_ADDED
                                                }
                                            }
                                        }
                                        dialog.dismiss()
                                    }
                                    .show()
                        }
                    }
                }
            }
            MyListCategory.MY_CHANNELS -> {
                subsectionPosition = MY_CHANNELS_POSITION
                // Channels sort by name or date added; index 0 is ALPHABET and index 1 is
                // DATE_ADDED.
                LiveTvFavoriteGridFragment().also { favorite ->
                    requireView().sort_button.setOnClickListener {
                        context?.let { context ->
                            if (!NetworkUtils.isConnected(requireContext())) (activity as AbsActivity).errorDialog?.showDataErrorAlert(context, DataErrorType.ConnectionError)
                            else
                                Alert(context)
                                    .setTitle(getString(R.string.sort_by))
                                    .setSingleChoiceItems(
                                        arrayOf(
                                            getString(R.string.sort_alphabet),
                                            getString(R.string.sort_date_added)
                                        ),
                                        when (favorite.order) {
                                            SortOrders.ALPHABET -> 0
                                            SortOrders.DATE_ADDED -> 1
                                            else -> -1
                                        }
                                    ) { dialog, which ->
                                        when (which) {
                                            0 -> {
                                                // The order is changed and the loader shown only
                                                // when the choice differs from the current order.
                                                if (favorite.order != SortOrders.ALPHABET) {
                                                    if (!favorite.isEmpty) handleLoading(true)
                                                    favorite.order = SortOrders.ALPHABET
                                                }
                                            }
                                            1 -> {
                                                if (favorite.order != SortOrders.DATE_ADDED) {
                                                    if (!favorite.isEmpty) handleLoading(true)
                                                    favorite.order = SortOrders.DATE_ADDED
                                                }
                                            }
                                        }
                                        dialog.dismiss()
                                    }
                                    .show()
                        }
                    }
                }
            }
            // Like MY_LAST_EPISODES, the guide favorites have no sort listener because the sort
            // button is hidden for them.
            MyListCategory.MY_TV_GUIDE -> {
                subsectionPosition = MY_TV_GUIDE_POSITION
                TvGuideFavoriteFragment.create()
            }
        }
        // Empty callback
        (fragment as? IEmptyFragment)?.onEmptyData = {
            (fragment as? AbsFavoriteFragment<*, *>)?.isEmpty = true
            manageEmptyFragment(type)
        }
        // The empty callback above is attached before the commit. When it fires, it marks favorite
        // grids empty, which suppresses later loading indicators, and then swaps in a placeholder
        // via manageEmptyFragment.
        replaceFragment(fragment)
    }

    /**
     * RecentFragment reports through its lambda whether the clear button should be hidden, so the
     * button stays hidden from updateFragment until content is known.
     */
    private fun onRecentFragment() {
        val fragment = RecentFragment { invisible ->
            requireView().clear_recent_button?.visibility = if (invisible) View.GONE else View.VISIBLE
        }
        // Clearing needs a confirmation tap, and the connection check is made at that moment, not
        // when the dialog opens.
        requireView().clear_recent_button.setOnClickListener {
            context?.let { context ->
                Alert(context).setTitle(R.string.clear_recent)
                        .setPositiveButton(R.string.yes) { _, _ ->
                            this@HomeFragment.context?.let { context ->
                                if (NetworkUtils.isConnected(context)) {
                                    // The button is hidden before clearing, then the child is told
                                    // to clear, update its screen state and show its empty view.
                                    requireView().clear_recent_button?.visibility = View.GONE
                                    fragment.clearRecent()
                                    fragment.handleScreenState(false)
                                    fragment.setupEmptyFragment()
                                } else (activity as AbsActivity).errorDialog?.showDataErrorAlert(context, DataErrorType.ConnectionError)
                            }
                        }.setNegativeButton(R.string.no) { _, _ -> }.show()
            }
        }
        // Replaces whatever section child was shown before.
        replaceFragment(fragment)
    }

    /**
     * Several types share a placeholder: last episodes reuses the TV show one, and channels and TV
     * guide reuse the live TV one.
     */
    internal fun manageEmptyFragment(type: MyListCategory) {
        val fragment: EmptyFragment = when (type) {
            MyListCategory.ALL_MY_LIST -> EmptyAllFavoriteFragment()
            MyListCategory.MY_MOVIES -> EmptyMovieFavoriteFragment()
            MyListCategory.MY_TV_SHOWS -> EmptyTvShowFavoriteFragment()
            MyListCategory.MY_LAST_EPISODES -> EmptyTvShowFavoriteFragment()
            MyListCategory.MY_SPORT_EVENTS -> EmptySportEventFavoriteFragment()
            MyListCategory.MY_CHANNELS -> EmptyLiveTvFavoriteFragment()
            MyListCategory.MY_TV_GUIDE -> EmptyLiveTvFavoriteFragment()
        }
        // The placeholder replaces the favorite child that reported empty data.
        replaceFragment(fragment)
    }

    /**
     * The child manager ties the children to this fragment's lifecycle. commit is asynchronous, so
     * the new child is not attached when this returns.
     */
    private fun replaceFragment(fragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(R.id.home_fragment_container, fragment)
            .commit()
    }

    class EmptyAllFavoriteFragment : EmptyFragment() {

        /**
         * A null button text is passed to EmptyFragment for the combined list, and the click
         * handler does nothing.
         */
        override fun getButtonText(): String? = null
        override fun onBtnClick() {}

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Clears any loading indicator the parent left showing before the empty state replaced
            // the list.
            handleLoading(false)
        }
    }

    class EmptyMovieFavoriteFragment : EmptyFragment() {
        override fun getButtonText(): String = resources.getString(R.string.goto_movie)
        /**
         * Opens the movies section in the parent; nothing happens if this is hosted elsewhere.
         */
        override fun onBtnClick() {
            (parentFragment as? HomeFragment)?.updateFragment(AppCategory.MOVIES)
        }
    }

    class EmptyTvShowFavoriteFragment : EmptyFragment() {
        override fun getButtonText(): String = resources.getString(R.string.goto_tvshow)
        /**
         * Also used for empty last-episode favorites, so both lead to the TV Shows section.
         */
        override fun onBtnClick() {
            (parentFragment as? HomeFragment)?.updateFragment(AppCategory.TV_SHOWS)
        }
    }

    class EmptySportEventFavoriteFragment : EmptyFragment() {
        override fun getButtonText(): String = resources.getString(R.string.goto_sportsvod)
        /**
         * Opens the sports section in the parent HomeFragment.
         */
        override fun onBtnClick() {
            (parentFragment as? HomeFragment)?.updateFragment(AppCategory.SPORTS_VOD)
        }
    }

    class EmptyLiveTvFavoriteFragment : EmptyFragment() {
        override fun getButtonText(): String = resources.getString(R.string.goto_livetv)
        /**
         * Used for empty channel and TV guide favorites; both lead to Live TV.
         */
        override fun onBtnClick() {
            (parentFragment as? HomeFragment)?.updateFragment(AppCategory.LIVE_TV)
        }
    }
}
