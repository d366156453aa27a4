package io.norvaza.core.viewmodel.update.history

import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.HistoryRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.viewmodel.runInBackground
import io.norvaza.data.entity.SportEvent
import javax.inject.Inject

/** Saves where the user stopped watching. */
class SaveHistorySportEventViewModel @Inject constructor(
    private val historyRepository: HistoryRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    /** The position is the one the item holds at the call. */
    fun saveHistory(sportEvent: SportEvent) = historyRepository.saveProgress(sportEvent).runInBackground()
}
