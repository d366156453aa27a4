/*
 * Feeds episodes into a paging list by pulling ranges from a PositionalDataSource and showing them
 * in TvShowEpisodeViewHolder rows. The base PagingAdapter calls load with a limit and offset and
 * gets the results back through the callback. The tap callbacks stay no-ops until init binds them
 * to an activity.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PositionalDataSource
import io.norvaza.core.adapter.PagingAdapter
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.viewholder.TvShowEpisodeViewHolder
import io.norvaza.startupshow.utils.objects.DownloadUtils
import io.norvaza.startupshow.utils.objects.PlayerUtils

class TvShowEpisodePagingAdapter(
        private val showTvShowInfo: Boolean,
        private val positionalDataSource: PositionalDataSource<TvShow.Episode>,
        limit: Int = 20
) : PagingAdapter<TvShow.Episode, TvShowEpisodeViewHolder>(limit) {
    /**
     * Maps the requested window onto the data source, so offset 40 with limit 20 asks for items 40
     * to 59, and the list that onResult delivers is passed straight on.
     */
    override fun load(
        limit: Int,
        offset: Int,
        callback: (List<TvShow.Episode>) -> Unit
    ) {
        positionalDataSource.loadRange(
            PositionalDataSource.LoadRangeParams(
                offset,
                limit
            ),
            object : PositionalDataSource.LoadRangeCallback<TvShow.Episode>() {
                override fun onResult(data: MutableList<TvShow.Episode>) {
                    callback(data)
                }
            }
        )
    }

    var onPlayClick: (TvShow.Episode) -> Unit = {
        // Do nothing
    }
    var onDownloadClick: (TvShow.Episode) -> Unit = {
        // Do nothing
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TvShowEpisodeViewHolder =
        TvShowEpisodeViewHolder(
            showTvShowInfo = showTvShowInfo,
            inflater = LayoutInflater.from(parent.context),
            parent = parent
        )

    override fun onBindViewHolder(holder: TvShowEpisodeViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Rows with no item at this position get no listeners. Otherwise the episode is captured
        // now, so a tap reports the episode bound here.
        dataList.getOrNull(position)?.let { data ->
            holder.setOnPlayClickListener {
                onPlayClick(data)
            }
            holder.setOnDownloadClickListener {
                onDownloadClick(data)
            }
        }
    }

    fun init(activity: AbsActivity) {
        onDownloadClick = {
            DownloadUtils.enqueue(activity, it)

            if (NetworkUtils.isConnected(activity)) {
                it.status = Downloadable.Status.PENDING
                update(it)
            }
        }
        onPlayClick = {
            PlayerUtils.play(activity, it)
        }
    }
}
