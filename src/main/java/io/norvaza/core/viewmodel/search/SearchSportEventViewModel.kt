/*
 * Sport event search. The base class loads search for a keyword, or getByIds to show earlier
 * results again, into resultLiveData; SportEventRepository answers both.
 */
package io.norvaza.core.viewmodel.search

import io.norvaza.core.datasource.repository.SportEventRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.SportEvent
import io.reactivex.Observable
import javax.inject.Inject

class SearchSportEventViewModel @Inject constructor(
    private val sportEventRepository: SportEventRepository,
    settingsRepository: SettingsRepository
) : AbsSearchViewModel<SportEvent>() {

    /**
     * Reached through the base class's public search, which drops its force flag before calling
     * here.
     */
    override fun search(keyword: String): Observable<StatefulData<List<SportEvent>>> = sportEventRepository.search(keyword)

    override fun getByIds(ids: List<String>): Observable<StatefulData<List<SportEvent>>> = sportEventRepository.getSportEventsByIds(ids)
}
