/*
 * Reads the account's recent movies, shows, sport events and channels from the service, adds a
 * channel to that list, and clears it. Clearing waits for the service call to succeed. Only then
 * does it zero the saved position in each stored movie, show, episode and sport event, so a failed
 * call leaves the stored copies unchanged.
 */
package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.dao.LiveTvDao
import io.norvaza.core.datasource.db.dao.MovieDao
import io.norvaza.core.datasource.db.dao.SportEventDao
import io.norvaza.core.datasource.db.dao.TvShowDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.RecentApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/** What the account watched, last first. */
@Singleton
class RecentRepository @Inject constructor(
    private val recentApi: RecentApi,
    private val movieDao: MovieDao,
    private val tvShowDao: TvShowDao,
    private val liveTvDao: LiveTvDao,
    private val sportEventDao: SportEventDao,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    /**
     * Each recent list is fetched with the current token and passed through as received. Nothing
     * is read from or written to the stored copies.
     */
    fun getRecentMovies(): Observable<StatefulData<List<Movie>>> = recentApi.getMovies(token).toStatefulData()

    fun getRecentTvShows(): Observable<StatefulData<List<TvShow>>> = recentApi.getTvShows(token).toStatefulData()

    fun getRecentSportEvents(): Observable<StatefulData<List<SportEvent>>> = recentApi.getSportEvents(token).toStatefulData()

    fun getRecentLiveTvs(): Observable<StatefulData<List<LiveTv>>> = recentApi.getLiveTvs(token).toStatefulData()

    /**
     * The service call returns no value, so once it completes, the channel passed in is emitted as
     * the result. A failed call yields the error state instead.
     */
    fun addToRecent(liveTv: LiveTv): Observable<StatefulData<LiveTv>> =
        recentApi.addLiveTv(liveTv.id, token).andThen(Observable.just(liveTv)).toStatefulData()

    /**
     * Forgets the recent channels and every saved position, with the service and in the stored
     * copies of titles.
     */
    fun clearAllRecent(): Observable<StatefulData<Boolean>> = recentApi.clear(token).andThen(Observable.fromCallable {
        movieDao.getAll().forEach { movieDao.insert(it.copy(json = it.json.edit(Movie::class.java) { it.progress = 0 })) }
        // A show's own JSON embeds its episodes, so their progress is zeroed there as well as in
        // the separate episode rows below.
        tvShowDao.getAll().forEach { show ->
            tvShowDao.insert(show.copy(json = show.json.edit(TvShow::class.java) { it.allEpisodes.forEach { it.progress = 0 } }))
            tvShowDao.getEpisodes(show.id).forEach {
                tvShowDao.insertEpisode(it.copy(json = it.json.edit(TvShow.Episode::class.java) { it.progress = 0 }))
            }
        }
        sportEventDao.getAll().forEach { sportEventDao.insert(it.copy(json = it.json.edit(SportEvent::class.java) { it.progress = 0 })) }
        // Emitted only after every stored copy has been rewritten. An exception in any DAO call
        // ends the stream with an error instead.
        true
    }).toStatefulData()
}
