/*
 * Supplies movie details to AbsDetailsViewModel.
 */
package io.norvaza.core.viewmodel.details

import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Movie
import io.reactivex.Observable
import javax.inject.Inject

class DetailsMovieViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    settingsRepository: SettingsRepository
) : AbsDetailsViewModel<Movie>() {

    /**
     * Passes the id and the fetch flag unchanged to movieRepository.getMovieById, so what fetch
     * changes is decided by that repository.
     */
    override fun getItem(id: String, fetch: Boolean): Observable<StatefulData<Movie>> = movieRepository.getMovieById(id, fetch)
}
