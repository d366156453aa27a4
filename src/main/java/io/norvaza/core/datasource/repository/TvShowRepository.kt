package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.EpisodeRow
import io.norvaza.core.datasource.db.TvShowRow
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.TvShowDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.InfoApi
import io.norvaza.core.datasource.ws.api.PlayApi
import io.norvaza.core.datasource.ws.api.SearchApi
import io.norvaza.core.datasource.ws.api.SubtitlesApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.category.Category
import io.norvaza.data.enumes.MediaType
import io.norvaza.data.interfaces.Downloadable
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows from the service, the stored copy of a show, and apart from it the episodes that hold
 * what only this device knows: their download and the subtitles chosen for the show.
 */
@Singleton
class TvShowRepository @Inject constructor(
    private val infoApi: InfoApi,
    private val searchApi: SearchApi,
    private val playApi: PlayApi,
    private val subtitlesApi: SubtitlesApi,
    private val categoryDao: CategoryDao,
    private val tvShowDao: TvShowDao,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> =
        getCategories(infoApi, categoryDao, CategoryDao.TV_SHOW, TV_SHOWS, force)

    fun getTvShows(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<TvShow>>> =
        infoApi.getTvShows(category.id, offset, limit, token).toStatefulData()

    /**
     * The stored copy unless [force] or none is stored, else the service's, stored as the copy;
     * either way with this device's state of its episodes.
     */
    fun getTvShowById(id: String, force: Boolean): Observable<StatefulData<TvShow>> {
        val token = token
        return storing.andThen(Observable.fromCallable { listOfNotNull(tvShowDao.get(id)) }).flatMap { stored ->
            if (!force && stored.isNotEmpty()) Observable.just(stored[0].json.fromJson(TvShow::class.java))
            else infoApi.getTvShow(id, token).doOnNext { tvShowDao.insert(TvShowRow(it.id, it.toJson())) }
        }.map { withLocalState(it) }.toStatefulData()
    }

    fun getTvShowsByIds(ids: List<String>): Observable<StatefulData<List<TvShow>>> =
        searchApi.getTvShows(ids.joinToString(","), token).toStatefulData()

    fun search(keyword: String): Observable<StatefulData<List<TvShow>>> =
        searchApi.searchTvShows(keyword, token).toStatefulData()

    /** The episode with the link it plays from (mediaUrl, mediaType). */
    fun getEpisodeMedia(episode: TvShow.Episode): Observable<StatefulData<TvShow.Episode>> =
        playApi.getEpisodeMedia(episode.id, token).map {
            episode.copy(mediaUrl = it["mediaUrl"]?.asString,
                         mediaType = it["mediaType"]?.asString?.let(MediaType::valueOf) ?: MediaType.UNKNOWN)
        }.toStatefulData()

    fun getEpisodeSubtitles(episode: TvShow.Episode): Observable<StatefulData<TvShow.Episode>> =
        subtitlesApi.getEpisodeSubtitles(episode.id, token).map { episode.copy(subtitlesList = it) }.toStatefulData()

    /**
     * Stores the episode's download state. Fails while its show has no stored copy: the caller
     * then fetches the show (getTvShowById with force) and tries again.
     */
    fun updateTvShowEpisode(episode: TvShow.Episode): Observable<StatefulData<TvShow.Episode>> = local {
        checkNotNull(tvShowDao.get(episode.tvShowId)) { "The show ${episode.tvShowId} is not stored" }
        episode.also { tvShowDao.insertEpisode(EpisodeRow(it.id, it.tvShowId, it.toJson())) }
    }

    /**
     * Stores the state of the show's episodes, such as the subtitles chosen for the show. The stored
     * copy of the show stays whole: the show played may hold only some of its episodes (a single
     * episode plays as a show of its own).
     */
    fun saveTvShow(tvShow: TvShow): Observable<StatefulData<TvShow>> = local {
        tvShow.also { show ->
            show.allEpisodes.forEach { tvShowDao.insertEpisode(EpisodeRow(it.id, show.id, it.toJson())) }
        }
    }

    /** The shows with a download, each with only the seasons and episodes downloaded. */
    fun getDownloadedTvShows(): Observable<StatefulData<List<TvShow>>> = local {
        tvShowDao.getAll().map { withLocalState(it.json.fromJson(TvShow::class.java)) }.mapNotNull { show ->
            val seasons = show.seasons.map { season ->
                TvShow.Season(season.id, season.number, season.index,
                              season.episodes.filter { it.status != Downloadable.Status.NOT_DOWNLOADED })
            }.filter { it.episodes.isNotEmpty() }
            if (seasons.isEmpty()) null else show.apply { this.seasons.clear(); this.seasons.addAll(seasons) }
        }
    }

    /** Drops the episode's stored state, and with it the record of its download. */
    fun deleteEpisode(episode: TvShow.Episode): Observable<StatefulData<TvShow.Episode>> =
        local { episode.also { tvShowDao.deleteEpisode(it.id) } }

    private fun withLocalState(show: TvShow): TvShow {
        val local = tvShowDao.getEpisodes(show.id).associate { it.id to it.json.fromJson(TvShow.Episode::class.java) }
        if (local.isEmpty()) return show
        val seasons = show.seasons.map { season ->
            TvShow.Season(season.id, season.number, season.index, season.episodes.map { episode ->
                local[episode.id]?.let {
                    episode.copy(status = it.status, downloadId = it.downloadId, byteSize = it.byteSize,
                                 totalByteSize = it.totalByteSize, pathToFile = it.pathToFile,
                                 defaultSubtitles = it.defaultSubtitles)
                } ?: episode
            })
        }
        return show.apply { this.seasons.clear(); this.seasons.addAll(seasons) }
    }
}
