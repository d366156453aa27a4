package io.norvaza.core.datasource.repository

import com.google.gson.JsonObject
import io.norvaza.core.datasource.db.MovieRow
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.MovieDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.InfoApi
import io.norvaza.core.datasource.ws.api.PlayApi
import io.norvaza.core.datasource.ws.api.SearchApi
import io.norvaza.core.datasource.ws.api.SubtitlesApi
import io.norvaza.core.di.module.WebServiceModule
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.category.Category
import io.norvaza.data.interfaces.Downloadable
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Movies from the service, and the stored copy of a movie that keeps what only this device knows:
 * its download and the subtitles chosen for it.
 */
@Singleton
class MovieRepository @Inject constructor(
    private val infoApi: InfoApi,
    private val searchApi: SearchApi,
    private val playApi: PlayApi,
    private val subtitlesApi: SubtitlesApi,
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> =
        getCategories(infoApi, categoryDao, CategoryDao.MOVIE, MOVIES, force)

    fun getMovies(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<Movie>>> =
        infoApi.getMovies(category.id, offset, limit, token).toStatefulData()

    /** The stored copy unless [force] or none is stored, else the service's, stored as the copy. */
    fun getMovieById(id: String, force: Boolean): Observable<StatefulData<Movie>> {
        val token = token
        return storing.andThen(Observable.fromCallable { listOfNotNull(movieDao.get(id)) }).flatMap { stored ->
            if (!force && stored.isNotEmpty()) Observable.just(stored[0].json.fromJson(Movie::class.java))
            else infoApi.getMovie(id, token).map { withLocalState(it).also(::store) }
        }.toStatefulData()
    }

    fun getMoviesByIds(ids: List<String>): Observable<StatefulData<List<Movie>>> =
        searchApi.getMovies(ids.joinToString(","), token).toStatefulData()

    fun search(keyword: String): Observable<StatefulData<List<Movie>>> =
        searchApi.searchMovies(keyword, token).toStatefulData()

    /** The movie with the link it plays from (mediaUrl, mediaType). */
    fun getMovieMedia(movie: Movie): Observable<StatefulData<Movie>> =
        playApi.getMovieMedia(movie.id, token).map { movie.copyWith(it) }.toStatefulData()

    fun getMovieSubtitles(movie: Movie): Observable<StatefulData<Movie>> =
        subtitlesApi.getMovieSubtitles(movie.id, token).map {
            movie.copyWith(JsonObject().apply { add("subtitlesList", WebServiceModule.gson.toJsonTree(it)) })
        }.toStatefulData()

    /** Stores the movie as its copy: its download state and chosen subtitles. */
    fun updateMovie(movie: Movie): Observable<StatefulData<Movie>> = local { movie.also(::store) }

    /** The movies with a download, finished or not. */
    fun getDownloadedMovies(): Observable<StatefulData<List<Movie>>> = local {
        movieDao.getAll().map { it.json.fromJson(Movie::class.java) }.filter { it.status != Downloadable.Status.NOT_DOWNLOADED }
    }

    /** Drops the stored copy, and with it the record of its download. */
    fun deleteMovie(movie: Movie): Observable<StatefulData<Movie>> = local { movie.also { movieDao.delete(it.id) } }

    private fun store(movie: Movie) = movieDao.insert(MovieRow(movie.id, movie.toJson()))

    /** The service's movie with this device's state of it. */
    private fun withLocalState(movie: Movie): Movie {
        val local = movieDao.get(movie.id)?.json?.fromJson(Movie::class.java) ?: return movie
        return movie.apply {
            status = local.status
            downloadId = local.downloadId
            byteSize = local.byteSize
            totalByteSize = local.totalByteSize
            pathToFile = local.pathToFile
            defaultSubtitles = local.defaultSubtitles
        }
    }
}
