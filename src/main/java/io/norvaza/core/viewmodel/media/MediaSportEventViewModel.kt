/*
 * Loads a sport event's playable link from the repository into a request LiveData that screens
 * read through itemLiveData. Unlike the movie and episode models, it does not ask for subtitles.
 */
package io.norvaza.core.viewmodel.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.SportEventRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.data.entity.SportEvent
import javax.inject.Inject

/** The link a sport event plays from. */
class MediaSportEventViewModel @Inject constructor(
    private val sportEventRepository: SportEventRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Only updateMedia writes to this; screens see it read-only below.
     */
    private val sportEvent = requestLiveData<SportEvent>()

    val itemLiveData: LiveData<StatefulData<SportEvent>> get() = sportEvent

    fun updateMedia(sportEvent: SportEvent) = this.sportEvent.load(sportEventRepository.getSportEventMedia(sportEvent))
}
