/*
 * Loads a movie's playable link into a request LiveData that screens read through itemLiveData.
 * The repository's media lookup is passed through completeWith along with getMovieSubtitles, so
 * one load yields the movie with its link and subtitles. save hands the changed movie to the
 * repository in the background.
 */
package io.norvaza.core.viewmodel.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.completeWith
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.core.viewmodel.runInBackground
import io.norvaza.data.entity.Movie
import javax.inject.Inject

/** The link a movie plays from, with its subtitles. */
class MediaMovieViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Only updateMedia writes to this; screens see it through the read-only itemLiveData.
     */
    private val movie = requestLiveData<Movie>()

    val itemLiveData: LiveData<StatefulData<Movie>> get() = movie

    fun updateMedia(movie: Movie) =
        this.movie.load(movieRepository.getMovieMedia(movie).completeWith(movieRepository::getMovieSubtitles))

    /** Keeps the movie's subtitles choice on this device. */
    fun save(movie: Movie) = movieRepository.updateMovie(movie).runInBackground()
}
