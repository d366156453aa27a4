/*
 * Loads the recently watched sport events for the base class: its getRecent puts
 * RecentRepository's sport event list into resultLiveData.
 */
package io.norvaza.core.viewmodel.recent

import io.norvaza.core.datasource.repository.RecentRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.SportEvent
import io.reactivex.Observable
import javax.inject.Inject

class RecentSportEventViewModel @Inject constructor(
    private val recentRepository: RecentRepository,
    settingsRepository: SettingsRepository
) : AbsRecentViewModel<SportEvent>() {

    /**
     * getRecent calls this again on every request; nothing is kept here between calls.
     */
    override fun getRecentItems(): Observable<StatefulData<List<SportEvent>>> = recentRepository.getRecentSportEvents()
}
