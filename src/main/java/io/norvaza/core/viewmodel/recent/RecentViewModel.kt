package io.norvaza.core.viewmodel.recent

import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.RecentRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.viewmodel.runInBackground
import javax.inject.Inject

/** Recents of every kind together. */
class RecentViewModel @Inject constructor(
    private val recentRepository: RecentRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    /** Forgets the recent channels and every saved position. */
    fun clearAllRecent() = recentRepository.clearAllRecent().runInBackground()
}
