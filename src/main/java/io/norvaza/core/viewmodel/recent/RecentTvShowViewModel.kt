/*
 * Loads the recently watched TV shows for the base class: its getRecent puts RecentRepository's
 * show list into resultLiveData.
 */
package io.norvaza.core.viewmodel.recent

import io.norvaza.core.datasource.repository.RecentRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.TvShow
import io.reactivex.Observable
import javax.inject.Inject

class RecentTvShowViewModel @Inject constructor(
    private val recentRepository: RecentRepository,
    settingsRepository: SettingsRepository
) : AbsRecentViewModel<TvShow>() {

    /**
     * getRecent calls this again on every request; nothing is kept here.
     */
    override fun getRecentItems(): Observable<StatefulData<List<TvShow>>> = recentRepository.getRecentTvShows()
}
