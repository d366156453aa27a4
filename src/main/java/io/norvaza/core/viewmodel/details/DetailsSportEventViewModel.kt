/*
 * Supplies sport event details to AbsDetailsViewModel.
 */
package io.norvaza.core.viewmodel.details

import io.norvaza.core.datasource.repository.SportEventRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.SportEvent
import io.reactivex.Observable
import javax.inject.Inject

class DetailsSportEventViewModel @Inject constructor(
    private val sportEventRepository: SportEventRepository,
    settingsRepository: SettingsRepository
) : AbsDetailsViewModel<SportEvent>() {

    /**
     * Passes the id and the fetch flag unchanged to sportEventRepository.getSportEventById, so
     * what fetch changes is decided by that repository.
     */
    override fun getItem(id: String, fetch: Boolean): Observable<StatefulData<SportEvent>> = sportEventRepository.getSportEventById(id, fetch)
}
