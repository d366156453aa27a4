/*
 * Shows a list of TV show episodes, creating a TvShowEpisodeViewHolder for each row and passing
 * each row's play and download taps to two replaceable callbacks. The showTvShowInfo flag is
 * passed unchanged to every view holder it creates.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.ui.viewholder.TvShowEpisodeViewHolder

class TvShowEpisodeListAdapter(
    private val showTvShowInfo: Boolean = false
) : AbsSimpleAdapter<TvShow.Episode, TvShowEpisodeViewHolder>() {
    /**
     * Both callbacks default to no-ops, so taps do nothing until a caller assigns them.
     */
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
        holder.setOnPlayClickListener {
            onPlayClick(dataList[position])
        }
        holder.setOnDownloadClickListener {
            onDownloadClick(dataList[position])
        }
    }
}
