/*
 * Supplies TV show details to AbsDetailsViewModel.
 */
package io.norvaza.core.viewmodel.details

import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.TvShow
import io.reactivex.Observable
import javax.inject.Inject

class DetailsTvShowViewModel @Inject constructor(
    private val tvShowRepository: TvShowRepository,
    settingsRepository: SettingsRepository
) : AbsDetailsViewModel<TvShow>() {

    /**
     * Passes the id and the fetch flag unchanged to tvShowRepository.getTvShowById, so what fetch
     * changes is decided by that repository.
     */
    override fun getItem(id: String, fetch: Boolean): Observable<StatefulData<TvShow>> = tvShowRepository.getTvShowById(id, fetch)
}
