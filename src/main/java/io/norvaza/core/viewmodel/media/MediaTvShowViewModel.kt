package io.norvaza.core.viewmodel.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.completeWith
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.core.viewmodel.runInBackground
import io.norvaza.data.entity.TvShow
import io.reactivex.Observable
import javax.inject.Inject

/** The episode to play: its link with its subtitles, or the downloaded one as it is. */
class MediaTvShowViewModel @Inject constructor(
    private val tvShowRepository: TvShowRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    private val episode = requestLiveData<TvShow.Episode>()

    val itemLiveData: LiveData<StatefulData<TvShow.Episode>> get() = episode

    /** The next episode to play. */
    fun update(episode: TvShow.Episode) = updateMedia(episode)

    /** The episode's link, asked again when the old one stopped working. */
    fun updateMedia(episode: TvShow.Episode) =
        this.episode.load(tvShowRepository.getEpisodeMedia(episode).completeWith(tvShowRepository::getEpisodeSubtitles))

    /** A downloaded episode plays its file; withSubtitles asks the service for its subtitles. */
    fun updateDownloaded(episode: TvShow.Episode, withSubtitles: Boolean) =
        this.episode.load(Observable.just(StatefulData(State.SUCCESS, episode)).let { downloaded ->
            if (withSubtitles) downloaded.completeWith(tvShowRepository::getEpisodeSubtitles) else downloaded
        })

    /** Keeps the show's subtitles choice on this device. */
    fun save(tvShow: TvShow) = tvShowRepository.saveTvShow(tvShow).runInBackground()
}
