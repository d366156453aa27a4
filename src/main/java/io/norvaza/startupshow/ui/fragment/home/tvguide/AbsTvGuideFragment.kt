/*
 * Shows a TV guide table of channels and their programs, with a metadata panel for the selected
 * program and long-click favorite toggling. The observed live TV list either merges into the
 * adapter or, while favorite toggles are pending, only reconciles one channel's favorite flag.
 * Long-clicks flip the flag locally at once and queue the channel id, and each later list emission
 * removes one queued id and keeps or reverts that flip.
 */
package io.norvaza.startupshow.ui.fragment.home.tvguide

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.findById
import io.norvaza.core.viewmodel.tvguide.AbsTvGuideViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.data.mergeLiveTvList
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.TvGuideAdapter
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import io.norvaza.startupshow.ui.fragment.home.empty.IEmptyFragment
import io.norvaza.startupshow.ui.widget.TvGuideMetadataView
import io.norvaza.startupshow.utils.objects.PlayerUtils
import io.norvaza.tablerecyclerview.TableRecyclerView

abstract class AbsTvGuideFragment : AbsRefreshableFragment(R.layout.fragment_tv_guide), ScrollableFragment, IEmptyFragment {

    /**
     * Scoped to the activity, so it is shared with other fragments of the same activity.
     */
    private val favoriteViewModel by activityViewModels<UpdateFavoriteLiveTvViewModel> { appViewModelFactory }

    protected abstract val viewModel: AbsTvGuideViewModel

    protected val tvGuideAdapter by lazy { TvGuideAdapter() }

    // Ids of channels whose favorite toggle still awaits a list update
    protected val updateQueue = mutableListOf<String>()

    /**
     * Read only by refresh() here, where true keeps not_empty_layout hidden even when online.
     */
    protected var isEmpty = false

    override fun initViewModels() {
        viewModel.liveTvLiveData.handle(this, Observer(::onLiveTvList))
    }

    override fun initViews() {
        // At setup only connectivity picks between the offline layout and the content layout;
        // refresh() also checks isEmpty.
        requireView().findViewById<View>(R.id.offline_layout).isVisible = !NetworkUtils.isConnected(requireContext())
        requireView().findViewById<ConstraintLayout>(R.id.not_empty_layout).isVisible =
            NetworkUtils.isConnected(requireContext())

        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata)
            .setOnVisibilityChangedListener {
                // Reserves bottom space in the table while the metadata panel is shown so the
                // panel does not cover the last rows; a dimen resource id is passed, not pixels.
                val bottomPadding = when(it) {
                    View.VISIBLE -> R.dimen.tv_guide_metadata_height
                    else -> R.dimen.zero
                }
                requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).setRecyclerViewPadding(bottomPadding = bottomPadding)
            }

        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata).isVisible = false

        setAdapter()

        tvGuideAdapter.onProgramSelected = ::onProgramSelected
        tvGuideAdapter.onLiveTvLongClick = ::onLiveTvLongClick
    }

    override fun refresh() {
        with(viewModel) {
            // Called before the time and layout updates below.
            updateFavorite(false)
        }
        tvGuideAdapter.updateTime()
        requireView().findViewById<View>(R.id.offline_layout).isVisible = !NetworkUtils.isConnected(requireContext())
        requireView().findViewById<ConstraintLayout>(R.id.not_empty_layout).isVisible =
            NetworkUtils.isConnected(requireContext()) && !isEmpty
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val offlineImage = requireView().findViewById<View>(R.id.offline_layout)
            .findViewById<ImageView>(R.id.offline_image)
        val offlineParams = offlineImage.layoutParams as ViewGroup.MarginLayoutParams
        // Only an undefined orientation gets the extra bottom margin; every other orientation
        // resets it to 0.
        offlineParams.bottomMargin = if(newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            resources.getDimensionPixelSize(R.dimen.padding_xlarge)
        } else 0
        super.onConfigurationChanged(newConfig)
    }

    override fun scrollToTop() {
        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata).isVisible = false
        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).scrollToTop()
    }

    private fun setAdapter() {
        // The one adapter fills both roles for the header and for the items.
        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).setHeaderAdapter(
            tvGuideAdapter,
            tvGuideAdapter
        )
        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).setItemAdapter(
            tvGuideAdapter,
            tvGuideAdapter
        )
    }

    private fun onProgramSelected(liveTv: LiveTv, program: LiveTv.Program) {
        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata).isVisible = true
        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata).onProgramSelected(
            liveTv,
            program
        ) {
            // The player gets the whole adapter list plus the chosen channel's index; indexOf
            // gives -1 if the channel is no longer in the list.
            val tvStreams = tvGuideAdapter.data

            val playObject = LiveTvPlayObject(
                tvStreams,
                tvStreams.indexOf(liveTv)
            )

            PlayerUtils.play(activity as AbsActivity, playObject)
        }
    }

    private fun onLiveTvLongClick(liveTv: LiveTv) {
        if(NetworkUtils.isConnected(requireContext())) {
            // The id is queued before the request so the next list emission can be matched to this
            // toggle; toggling the same channel twice queues it twice.
            updateQueue.add(liveTv.id)
            favoriteViewModel.toggleFavorite(liveTv)

            // The flag is flipped right away, without waiting for the list update, and only that
            // channel's header row is redrawn.
            liveTv.isFavorite = !liveTv.isFavorite
            requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).updateLeftHolder(tvGuideAdapter.data.indexOf(liveTv))

            ToastUtils.showFavoriteToast(requireContext(), liveTv)
        } else {
            (activity as AbsActivity).errorDialog?.showDataErrorAlert(
                requireContext(),
                DataErrorType.ConnectionError
            )
        }
    }

    /**
     * Called when the observed list is null or empty.
     */
    abstract fun onEmpty()

    /**
     * Called on the adapter's current entry for updatedId; its result becomes that entry's
     * favorite flag.
     */
    abstract fun LiveTv.isNewFavorite(
        updatedId: String,
        list: List<LiveTv>
    ): Boolean

    private fun onLiveTvList(list: List<LiveTv>) {
        if(list.isNullOrEmpty()) {
            onEmpty()
        } else {
            // While toggles are pending, the emitted list is not merged; only the oldest queued
            // channel is reconciled.
            if(updateQueue.isNotEmpty()) {
                val updatedId = updateQueue.removeAt(0)
                val updatedIndex = tvGuideAdapter.data.indexOf(tvGuideAdapter.data.findById(updatedId))
                // If the same id is still queued, a later toggle is in flight, so the optimistic
                // flag is left alone.
                val isWaitingForUpdate = updateQueue.contains(updatedId)
                val isUpdated = tvGuideAdapter.data.getOrNull(updatedIndex)
                    ?.isNewFavorite(updatedId, list)

                // Example: one long-click on channel A gives queue [A] and flag true; on emission
                // the queue empties and if isNewFavorite returns false the flag is reset to false
                // and A's row redrawn, while true changes nothing.
                val doesFavoriteChanged = if(!isWaitingForUpdate) isUpdated != tvGuideAdapter.data.getOrNull(updatedIndex)?.isFavorite
                else false

                if (!isWaitingForUpdate)
                    tvGuideAdapter.data.getOrNull(updatedIndex)?.let { it.isFavorite = isUpdated ?: it.isFavorite }

                // The adapter's own data is reused here, so only the favorite flag changes on this
                // path.
                tvGuideAdapter.update(tvGuideAdapter.data)
                tvGuideAdapter.updateMetadata()

                if (doesFavoriteChanged)
                    requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).updateLeftHolder(updatedIndex)
            } else {
                // With no pending toggles the new list is merged into the current data and the
                // whole table is refreshed.
                tvGuideAdapter.update(tvGuideAdapter.data.mergeLiveTvList(list))
                requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).updateData()

                tvGuideAdapter.updateMetadata()
            }
        }
    }
}
