/*
 * Shows the full TV guide filtered by a category chosen in a spinner. Categories arrive from the
 * view model's categoriesLiveData in onCategories, which fills the spinner. Picking an item calls
 * loadTvGuide, which clears the previous table, queue and selection and then requests live TV for
 * that category. The chosen position survives recreation through the saved-state bundle and the
 * shared lastSavedItem, which the selection listener applies once and then resets to -1. An empty
 * category list while online swaps in an empty-state child fragment.
 */
package io.norvaza.startupshow.ui.fragment.home.tvguide

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.findById
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.tvguide.TvGuideViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.category.Category
import io.norvaza.spinner.Spinner
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.home.empty.EmptyLiveTvCategoriesFragment
import io.norvaza.startupshow.ui.widget.TvGuideMetadataView
import io.norvaza.tablerecyclerview.TableRecyclerView

class TvGuideFragment : AbsTvGuideFragment() {
    override val viewModel: TvGuideViewModel by viewModels { appViewModelFactory }

    /**
     * Filled by onCategories in the same order as the spinner titles, so a spinner position
     * indexes straight into it.
     */
    private val categories = mutableListOf<Category>()

    override var onEmptyData: () -> Unit = {
        setupEmptyFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on recreation. A value of -1, which is also the default when the key is
        // missing, means there is no position to restore.
        if (savedInstanceState != null)
            lastSavedItem = savedInstanceState.getInt(LAST_CHECKED_CATEGORY, -1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(
            LAST_CHECKED_CATEGORY,
            requireView().findViewById<Spinner>(R.id.spinner).selectedItem
        )
    }

    override fun initViewModels() {
        super.initViewModels()
        viewModel.apply {
            // Category results go to onCategories, and the empty loading observer means no loading
            // indicator is shown for categories.
            categoriesLiveData.handle(this@TvGuideFragment, ::onCategories, onLoading = Observer<Boolean> { })
            updateCategories(true)
        }
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<Spinner>(R.id.spinner)
            .apply {
                visibility = View.VISIBLE
                // A pending lastSavedItem overrides the picked position. For example, a saved
                // value of 3 with i = 0 loads category 3, moves the spinner to 3 and resets the
                // value, so later picks use i. A position outside the list loads nothing because
                // of getOrNull.
                setOnItemSelectedListener { _, i ->
                    var position =
                        if (lastSavedItem != -1) lastSavedItem else i
                    categories.getOrNull(position)?.let {
                        loadTvGuide(it)
                    }
                    if (lastSavedItem!= -1) {
                        setSelectedItem(lastSavedItem)
                        lastSavedItem = -1
                    }
                }
                // Opens the dropdown only while online, otherwise shows the connection error
                setOnClickListener(View.OnTouchListener { _, event ->
                    var handled = false
                    if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                        if (NetworkUtils.isConnected(requireContext())) {
                            performClick()
                        } else {
                            (activity as AbsActivity)
                                .errorDialog
                                ?.showDataErrorAlert(
                                    context,
                                    DataErrorType.ConnectionError,
                                )
                            // Offline, the touch is consumed. Online, performClick runs and false
                            // lets the event continue.
                            handled = true
                        }
                    }
                    handled
                })
            }
    }

    override fun refresh() {
        super.refresh()
        // Categories are requested again only when none are held, for example after an earlier
        // offline result with no data.
        if (categories.isEmpty())
            viewModel.updateCategories(false)
    }

    /**
     * The updated copy in list decides the value when it is found. Otherwise the channel keeps its
     * own isFavorite.
     */
    override fun LiveTv.isNewFavorite(updatedId: String, list: List<LiveTv>): Boolean =
        list.findById(updatedId)?.isFavorite ?: isFavorite

    override fun onEmpty() {

    }

    private fun onCategories(data: List<Category>) {
        requireView().findViewById<ConstraintLayout>(R.id.not_empty_layout).visibility =
            if (data.isEmpty()) View.GONE else View.VISIBLE
        // An empty result while offline is not treated as an empty state: the code falls through,
        // clears categories and shows the container without calling onEmptyData.
        if (data.isEmpty() && NetworkUtils.isConnected(requireContext())) {
            isEmpty = true
            onEmptyData()
            requireView().findViewById<FrameLayout>(R.id.empty_fragment_container).visibility = View.VISIBLE
            return
        }
        categories setAll data

        requireView().findViewById<Spinner>(R.id.spinner).apply {
            setData(data.map { it.title })
            // save spinner position when activity rotated
            val size = data.size
            // This keeps the current position if it fits the new list and otherwise falls back to
            // lastSavedItem. For example, with 5 categories a selection of 7 becomes
            // lastSavedItem, which may be -1.
            setSelectedItem(if (selectedItem in 0 until size) selectedItem else lastSavedItem)

            // The brand colour is applied to dropdown items only when BrandingUtils provides one.
            BrandingUtils.color?.let {
                setDropDownItemBackground(ColorDrawable(it))
            }
        }

        requireView().findViewById<FrameLayout>(R.id.empty_fragment_container).visibility =
            if (data.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun setupEmptyFragment() {
        // Using replace means repeated calls swap the child in the container instead of stacking
        // copies.
        childFragmentManager.beginTransaction()
            .replace(
                tv.startupshop.android.R.id.empty_fragment_container,
                EmptyLiveTvCategoriesFragment()
            )
            .commit()
    }

    /**
     * This resets everything tied to the previous category before requesting the new one, so stale
     * rows and pending updates never mix with the new data. The offline layout reflects
     * connectivity at the moment of the call.
     */
    fun loadTvGuide(category: Category) {
        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata).visibility = View.GONE
        tvGuideAdapter.deselectChannel()
        requireView().findViewById<View>(R.id.offline_layout).visibility =
            if (NetworkUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        updateQueue.clear()
        tvGuideAdapter.update(emptyList())
        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).updateTable(showHeader = false)
        viewModel.updateLiveTv(category, true)
    }

    companion object {
        @JvmStatic
        var lastSavedItem: Int = -1

        private const val LAST_CHECKED_CATEGORY = "LAST CHECKED CATEGORY"

        fun create(): TvGuideFragment = TvGuideFragment()
    }
}
