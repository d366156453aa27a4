/*
 * Shows a TV guide table of live channels and their programs, and can start playback from a chosen
 * program. initViewModels subscribes to the program data and asks the view model to update the
 * EPG. initViews hides the spinner and metadata panel, keeps the table invisible and makes one
 * adapter serve both headers and items. Each data delivery shows the table, shows or removes the
 * guide layout depending on whether the list is empty, and refreshes the table. Selecting a
 * program opens the metadata panel with a callback that plays from that channel.
 */
package io.norvaza.startupshow.ui.fragment.link

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.viewmodel.LinkViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.spinner.Spinner
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.TvGuideAdapter
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.widget.TvGuideMetadataView
import io.norvaza.startupshow.utils.objects.PlayerUtils
import io.norvaza.tablerecyclerview.TableRecyclerView

class LinkTvGuideFragment : AbsFragment(R.layout.fragment_tv_guide) {
    private val viewModel: LinkViewModel by viewModels { appViewModelFactory }
    private val tvGuideAdapter: TvGuideAdapter by lazy { TvGuideAdapter() }

    override fun initViewModels() {
        // The subscription is registered before updateEpg is called, so the results of that
        // refresh are routed to onProgram.
        viewModel.liveTvProgramLiveData.handle(this, Observer(::onProgram))

        viewModel.updateEpg()
    }

    override fun initViews() {
        requireView().findViewById<Spinner>(R.id.spinner).visibility = View.GONE

        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata).visibility = View.GONE

        // INVISIBLE rather than GONE keeps the table's layout space until onProgram first makes it
        // visible.
        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).visibility = View.INVISIBLE

        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).apply {
            // One adapter instance fills every slot here, so the single update call in onProgram
            // feeds headers and items alike.
            setHeaderAdapter(tvGuideAdapter, tvGuideAdapter)

            setItemAdapter(tvGuideAdapter, tvGuideAdapter)
        }

        tvGuideAdapter.onProgramSelected = ::onProgramSelected
    }

    private fun onProgram(data: List<LiveTv>) {
        // Each new delivery closes the metadata panel, so details of an earlier selection are
        // hidden after a refresh.
        requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata).visibility = View.GONE

        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).visibility = View.VISIBLE

        // The guide layout is removed entirely when there are no channels
        requireView().findViewById<ConstraintLayout>(R.id.not_empty_layout).visibility =
            if (data.isNotEmpty()) View.VISIBLE else View.GONE

        tvGuideAdapter.update(data)

        // This is called after the adapter receives the new list, so the table redraws from
        // current data.
        requireView().findViewById<TableRecyclerView>(R.id.table_recycler_view).updateTable()
    }

    private fun onProgramSelected(liveTv: LiveTv, program: LiveTv.Program) {
        val metadataView = requireView().findViewById<TvGuideMetadataView>(R.id.tv_guide_metadata)
        metadataView.visibility = View.VISIBLE
        metadataView.onProgramSelected(liveTv, program) {
            // The channel's position is its index in the adapter's list: with channels [A, B, C]
            // and B selected, it is 1; indexOf gives -1 if liveTv is not in that list.
            val liveTvPlayObject = LiveTvPlayObject(tvGuideAdapter.data, tvGuideAdapter.data.indexOf(liveTv))

            // The cast throws ClassCastException if the hosting activity is not an AbsActivity.
            PlayerUtils.play(activity as AbsActivity, liveTvPlayObject, false)
        }
    }

    companion object {
        fun create() = LinkTvGuideFragment()
    }
}
