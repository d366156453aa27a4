/*
 * TV show search. The base class loads search for a keyword, or getByIds to show earlier results
 * again, into resultLiveData; TvShowRepository answers both.
 */
package io.norvaza.core.viewmodel.search

import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.TvShow
import io.reactivex.Observable
import javax.inject.Inject

class SearchTvShowViewModel @Inject constructor(
    private val tvShowRepository: TvShowRepository,
    settingsRepository: SettingsRepository
) : AbsSearchViewModel<TvShow>() {

    /**
     * Reached through the base class's public search, which drops its force flag.
     */
    override fun search(keyword: String): Observable<StatefulData<List<TvShow>>> = tvShowRepository.search(keyword)

    override fun getByIds(ids: List<String>): Observable<StatefulData<List<TvShow>>> = tvShowRepository.getTvShowsByIds(ids)
}
