/*
 * Movie search. The base class loads search for a keyword, or getByIds to show earlier results
 * again, into resultLiveData; MovieRepository answers both.
 */
package io.norvaza.core.viewmodel.search

import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Movie
import io.reactivex.Observable
import javax.inject.Inject

class SearchMovieViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    settingsRepository: SettingsRepository
) : AbsSearchViewModel<Movie>() {

    /**
     * Reached through the base class's public search, which drops its force flag.
     */
    override fun search(keyword: String): Observable<StatefulData<List<Movie>>> = movieRepository.search(keyword)

    override fun getByIds(ids: List<String>): Observable<StatefulData<List<Movie>>> = movieRepository.getMoviesByIds(ids)
}
