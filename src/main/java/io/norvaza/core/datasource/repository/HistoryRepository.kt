package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.dao.MovieDao
import io.norvaza.core.datasource.db.dao.SportEventDao
import io.norvaza.core.datasource.db.dao.TvShowDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.HistoryApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.playable.PlayableVod
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

/** Playback positions, saved in the stored copy of the title and with the service. */
@Singleton
class HistoryRepository @Inject constructor(
    private val historyApi: HistoryApi,
    private val movieDao: MovieDao,
    private val tvShowDao: TvShowDao,
    private val sportEventDao: SportEventDao,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    /** Saves the item's position (its progress, set by updatePlaybackTime) as it is at the call. */
    fun <T> saveProgress(item: T): Observable<StatefulData<T>> where T : PlayableVod, T : Identifiable {
        val position = item.progress
        val kind = when (item) {
            is Movie -> MOVIES
            is TvShow.Episode -> EPISODES
            is SportEvent -> SPORTS
            else -> throw IllegalArgumentException("Not a title with a position: $item")
        }
        // Stored before the service answers: the details, back from the player, read the stored copy
        // at once. A read begun after this call waits for the store (storing), or for the service's
        // answer when it reads the service's positions (saving).
        val stored = Completable.fromAction {
            when (item) {
                is Movie -> movieDao.get(item.id)?.let { movieDao.insert(it.copy(json = it.json.edit(Movie::class.java) { it.progress = position })) }
                is SportEvent -> sportEventDao.get(item.id)?.let { sportEventDao.insert(it.copy(json = it.json.edit(SportEvent::class.java) { it.progress = position })) }
                is TvShow.Episode -> {
                    tvShowDao.getEpisode(item.id)?.let { tvShowDao.insertEpisode(it.copy(json = it.json.edit(TvShow.Episode::class.java) { it.progress = position })) }
                    tvShowDao.get(item.tvShowId)?.let { show ->
                        tvShowDao.insert(show.copy(json = show.json.edit(TvShow::class.java) { stored ->
                            stored.allEpisodes.find { it.id == item.id }?.progress = position
                        }))
                    }
                }
            }
        }.cache()
        // The call has a thread of its own: a read that waits for the store goes on while the service answers.
        val saved = stored.andThen(historyApi.savePosition(kind, item.id, position, token).subscribeOn(Schedulers.io())).cache()
        storing = stored.onErrorComplete()
        saving = saved.onErrorComplete()
        return saved.andThen(Observable.just(item)).toStatefulData()
    }
}
