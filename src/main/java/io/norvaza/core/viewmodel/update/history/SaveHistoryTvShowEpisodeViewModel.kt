package io.norvaza.core.viewmodel.update.history

import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.HistoryRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.viewmodel.runInBackground
import io.norvaza.data.entity.TvShow
import javax.inject.Inject

/** Saves where the user stopped watching. */
class SaveHistoryTvShowEpisodeViewModel @Inject constructor(
    tvShowRepository: TvShowRepository,
    private val historyRepository: HistoryRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    /** The position is the one the item holds at the call. */
    fun saveHistory(episode: TvShow.Episode) = historyRepository.saveProgress(episode).runInBackground()
}
