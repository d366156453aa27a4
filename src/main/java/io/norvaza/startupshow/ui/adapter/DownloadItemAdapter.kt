/*
 * Drives a download list that mixes shows, seasons, and movies or episodes, and picks a holder
 * type from each item's runtime class. update merges incoming items into the existing list instead
 * of replacing it. The delete methods keep each season header tied to its episodes through the
 * season number. On bind, every holder gets a menu callback that reports its item.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.core.adapter.AbsSimpleAdapter.ViewHolder
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.ui.viewholder.download.DownloadMovieEpisodeViewHolder
import io.norvaza.startupshow.ui.viewholder.download.DownloadSeasonViewHolder
import io.norvaza.startupshow.ui.viewholder.download.DownloadTvShowViewHolder
import io.norvaza.startupshow.ui.viewholder.download.MenuViewHolder

class DownloadItemAdapter : AbsSimpleAdapter<Identifiable, ViewHolder<Identifiable>>() {
    var onMenuClickListener: ((item: Identifiable) -> Unit) = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<Identifiable> {
        return when (viewType) {
            TV_SHOW_VIEW_TYPE -> DownloadTvShowViewHolder(LayoutInflater.from(parent.context), parent)
            SEASON_VIEW_TYPE -> DownloadSeasonViewHolder(LayoutInflater.from(parent.context), parent)
            else -> DownloadMovieEpisodeViewHolder(LayoutInflater.from(parent.context), parent)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder<Identifiable>, position: Int) {
        super.onBindViewHolder(holder, position)
        // Each holder created above is cast to MenuViewHolder, so all three holder classes must
        // implement it.
        dataList.getOrNull(position)?.let { item ->
            (holder as MenuViewHolder).setOnMenuClickListener { onMenuClickListener.invoke(item) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run in order, so movies and episodes alike fall to the default type that
        // onCreateViewHolder also uses as its fallback.
        return when (dataList[position]) {
            is TvShow -> TV_SHOW_VIEW_TYPE
            is TvShow.Season -> SEASON_VIEW_TYPE
            else -> MOVIE_EPISODE_VIEW_TYPE
        }
    }

    override fun update(data: List<Identifiable>) {
        // Empty input wipes the list, and the loop below then does nothing. Non-empty input never
        // removes items that are absent from it.
        if (data.isEmpty()) {
            dataList.clear()
            notifyDataSetChanged()
        }

        data.forEach { item ->
            val notExists = !dataList.contains(item) && (item !is TvShow.Season || dataList.none {
                it is TvShow.Season && it.number == item.number
            })

            if (notExists) {
                dataList.add(item)
                notifyItemInserted(dataList.indexOf(item))
            } else {
                if (item is TvShow.Season) {
                    dataList[dataList.indexOfFirst {
                        it is TvShow.Season && it.number == item.number
                    }] = item
                } else {
                    dataList[dataList.indexOf(item)] = item
                }

                // Replacing any single item refreshes every row, not only that one.
                dataList.forEachIndexed { index, _ ->
                    notifyItemChanged(index)
                }
            }
        }
    }

    fun deleteItem(item: Identifiable) {
        // -1 marks an item that is not an episode, which skips the season cleanup below.
        val seasonNumber = (item as? TvShow.Episode)?.seasonNumber ?: -1

        val index = dataList.indexOfFirst {
            it.id == item.id
        }

        dataList.remove(item)
        notifyItemRemoved(index)

        // Remove the category if there is no item left under that category
        if (seasonNumber != -1 && dataList.any {
                it is TvShow.Episode && it.seasonNumber == seasonNumber
            }.not()) {
            val idx = dataList.indexOfFirst {
                it is TvShow.Season && it.number == seasonNumber
            }

            if (idx != -1) {
                dataList.removeAt(idx)
                notifyItemRemoved(idx)
            }
        }
    }

    fun deleteSeason(item: TvShow.Season) {
        // The removed season and its episodes need not sit together, so the whole list is redrawn.
        val removeItems = dataList.filter {
            it == item || (it is TvShow.Episode && it.seasonNumber == item.number)
        }

        dataList.removeAll(removeItems)

        notifyDataSetChanged()
    }

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    companion object {
        private const val MOVIE_EPISODE_VIEW_TYPE = 0
        private const val TV_SHOW_VIEW_TYPE = 1
        private const val SEASON_VIEW_TYPE = 2
    }
}
