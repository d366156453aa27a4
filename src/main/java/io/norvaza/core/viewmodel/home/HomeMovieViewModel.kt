/*
 * Feeds the movie home section.
 */
package io.norvaza.core.viewmodel.home

import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject

class HomeMovieViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    settingsRepository: SettingsRepository
) : AbsHomeViewModel<Movie>() {

    /**
     * update(firstLoad) reaches this method with force set to firstLoad, and the categories pass
     * through unfiltered.
     */
    override fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> = movieRepository.getCategories(force)

    /**
     * Called by each category's RequestDataSource, once for each page the pager asks for.
     */
    override fun getItems(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<Movie>>> =
        movieRepository.getMovies(category, offset, limit)
}
