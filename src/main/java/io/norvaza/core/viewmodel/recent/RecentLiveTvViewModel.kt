/*
 * Loads the recently watched live TV channels from RecentRepository through the base class's
 * getRecent. addToRecent records a channel in the background, so the caller does not wait for it.
 */
package io.norvaza.core.viewmodel.recent

import io.norvaza.core.datasource.repository.RecentRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.runInBackground
import io.norvaza.data.entity.LiveTv
import io.reactivex.Observable
import javax.inject.Inject

class RecentLiveTvViewModel @Inject constructor(
    private val recentRepository: RecentRepository,
    settingsRepository: SettingsRepository
) : AbsRecentViewModel<LiveTv>() {

    /**
     * getRecent calls this again on every request, so each refresh asks the repository once more.
     */
    override fun getRecentItems(): Observable<StatefulData<List<LiveTv>>> = recentRepository.getRecentLiveTvs()

    /** The channel watched long enough to count as watched. */
    fun addToRecent(liveTv: LiveTv) = recentRepository.addToRecent(liveTv).runInBackground()
}
