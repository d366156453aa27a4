/*
 * Live TV search. The base class loads search for a keyword, or getByIds to show earlier results
 * again, into resultLiveData; LiveTvRepository answers both.
 */
package io.norvaza.core.viewmodel.search

import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.reactivex.Observable
import javax.inject.Inject

class SearchLiveTvViewModel @Inject constructor(
    private val liveTvRepository: LiveTvRepository,
    settingsRepository: SettingsRepository
) : AbsSearchViewModel<LiveTv>() {

    /**
     * Reached through the base class's public search, which drops its force flag first.
     */
    override fun search(keyword: String): Observable<StatefulData<List<LiveTv>>> = liveTvRepository.search(keyword)

    override fun getByIds(ids: List<String>): Observable<StatefulData<List<LiveTv>>> = liveTvRepository.getLiveTvsByIds(ids)
}
