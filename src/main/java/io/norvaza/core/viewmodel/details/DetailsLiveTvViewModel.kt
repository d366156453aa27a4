/*
 * Gives the details screens a channel by id. getItem ignores fetch and returns
 * liveTvRepository.getLiveTvById(id), so update(id, true) and update(id, false) start the same
 * request and the same steps reach itemLiveData.
 */
package io.norvaza.core.viewmodel.details

import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.reactivex.Observable
import javax.inject.Inject

/** A channel is always asked of the service. */
class DetailsLiveTvViewModel @Inject constructor(
    private val liveTvRepository: LiveTvRepository,
    settingsRepository: SettingsRepository
) : AbsDetailsViewModel<LiveTv>() {

    override fun getItem(id: String, fetch: Boolean): Observable<StatefulData<LiveTv>> = liveTvRepository.getLiveTvById(id)
}
