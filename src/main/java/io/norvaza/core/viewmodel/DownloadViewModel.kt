package io.norvaza.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import javax.inject.Inject

/** The downloads kept on this device: movies and shows, and how many are still downloading. */
class DownloadViewModel @Inject constructor(
    private val tvShowRepository: TvShowRepository,
    private val movieRepository: MovieRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    private val downloadCount = MutableLiveData<Int>()
    private val general = MutableLiveData<List<Identifiable>>()
    private val tvShows = MutableLiveData<List<TvShow>>()

    /** Downloads queued or running, movies and episodes. */
    val downloadCountLiveData: LiveData<Int> get() = downloadCount

    /** The movies, then the shows, with a download. */
    val generalLiveData: LiveData<List<Identifiable>> get() = general

    val tvShowLiveData: LiveData<List<TvShow>> get() = tvShows

    fun getDownloadingCount() = load(downloads()) { (movies, shows) ->
        val items: List<Downloadable> = movies + shows.flatMap { it.allEpisodes }
        downloadCount.value = items.count { it.status == Downloadable.Status.PENDING || it.status == Downloadable.Status.IN_PROGRESS }
    }

    fun getDownloads() = load(downloads()) { (movies, shows) -> general.value = movies + shows }

    fun getDownloadedTvShows() = load(settled(tvShowRepository.getDownloadedTvShows())) { tvShows.value = it }

    fun deleteFailedMovie(movie: Movie) = movieRepository.deleteMovie(movie).runInBackground()

    fun deleteFailedEpisode(episode: TvShow.Episode) = tvShowRepository.deleteEpisode(episode).runInBackground()

    private fun downloads(): Observable<Pair<List<Movie>, List<TvShow>>> = Observable.zip(
        settled(movieRepository.getDownloadedMovies()), settled(tvShowRepository.getDownloadedTvShows()),
        BiFunction { movies: List<Movie>, shows: List<TvShow> -> movies to shows })

    /** The stored lists are read locally; one that can't be read gives nothing. */
    private fun <T : Any> settled(request: Observable<StatefulData<T>>): Observable<T> =
        request.filter { it.state == State.SUCCESS }.map { it.data!! }
}
