/*
 * Loads the recently watched movies for the base class: its getRecent puts RecentRepository's
 * movie list into resultLiveData.
 */
package io.norvaza.core.viewmodel.recent

import io.norvaza.core.datasource.repository.RecentRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Movie
import io.reactivex.Observable
import javax.inject.Inject

class RecentMovieViewModel @Inject constructor(
    settingsRepository: SettingsRepository,
    private val recentRepository: RecentRepository
) : AbsRecentViewModel<Movie>() {

    /**
     * getRecent calls this again on every request; nothing is kept here.
     */
    override fun getRecentItems(): Observable<StatefulData<List<Movie>>> = recentRepository.getRecentMovies()
}
