/*
 * Adds and removes titles in the account's My List on the service, and pages through its
 * favourites. A toggle first calls the service, and only after that succeeds rewrites the stored
 * JSON copy of the title. Each call reads the session token from preferences when it is made. Each
 * result arrives as StatefulData: LOADING, then the value or the mapped error.
 */
package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.dao.LiveTvDao
import io.norvaza.core.datasource.db.dao.MovieDao
import io.norvaza.core.datasource.db.dao.SportEventDao
import io.norvaza.core.datasource.db.dao.TvShowDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.FavoriteApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.data.enumes.SortOrders
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/** My List: the account's favourite movies, shows, sport events and channels. */
@Singleton
class FavoriteRepository @Inject constructor(
    private val favoriteApi: FavoriteApi,
    private val movieDao: MovieDao,
    private val tvShowDao: TvShowDao,
    private val liveTvDao: LiveTvDao,
    private val sportEventDao: SportEventDao,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    /**
     * Adds the item to My List when it is not a favourite, else removes it, as the item says at
     * the call (the screens flip it right after). Delivers whether it is a favourite now; the
     * stored copy of the title follows.
     */
    fun <T> toggleFavorite(item: T): Observable<StatefulData<Boolean>> where T : Identifiable, T : Favorable {
        // The new state is fixed at the call from the item's current flag. For an item with
        // isFavorite false this is true, and the add endpoint is used. A caller that flipped the
        // flag first would send the opposite request.
        val favorite = !item.isFavorite
        // Channels are a valid section here. Any other type throws at once, when the method is
        // called, before any request or Observable exists.
        val section = when (item) {
            is Movie -> MOVIES
            is TvShow -> TV_SHOWS
            is SportEvent -> SPORTS
            is LiveTv -> LIVE_TV
            else -> throw IllegalArgumentException("Not a title of My List: $item")
        }
        // request is a Completable; andThen subscribes the database step only after it completes.
        // A failed request skips that step and becomes an ERROR state with its DataErrorType.
        val request = if (favorite) favoriteApi.add(section, item.id, token) else favoriteApi.remove(section, item.id, token)
        return request.andThen(Observable.fromCallable {
            // A title that was never stored is left alone. LiveTv has no branch, since channel
            // rows hold no favourite flag.
            when (item) {
                is Movie -> movieDao.get(item.id)?.let { movieDao.insert(it.copy(json = it.json.edit(Movie::class.java) { it.isFavorite = favorite })) }
                is TvShow -> tvShowDao.get(item.id)?.let { tvShowDao.insert(it.copy(json = it.json.edit(TvShow::class.java) { it.isFavorite = favorite })) }
                is SportEvent -> sportEventDao.get(item.id)?.let { sportEventDao.insert(it.copy(json = it.json.edit(SportEvent::class.java) { it.isFavorite = favorite })) }
            }
            // Delivered even when nothing was stored, so the screen learns the new state either
            // way.
            favorite
        }).toStatefulData()
    }

    /**
     * The service pages by offset and limit in the given order; these reads neither read nor write
     * the database.
     */
    fun getFavoriteMovies(order: SortOrders, offset: Int, limit: Int): Observable<StatefulData<List<Movie>>> =
        favoriteApi.getMovies(order, offset, limit, token).toStatefulData()

    fun getFavoriteTvShows(order: SortOrders, offset: Int, limit: Int): Observable<StatefulData<List<TvShow>>> =
        favoriteApi.getTvShows(order, offset, limit, token).toStatefulData()

    fun getFavoriteSportEvents(order: SortOrders, offset: Int, limit: Int): Observable<StatefulData<List<SportEvent>>> =
        favoriteApi.getSportEvents(order, offset, limit, token).toStatefulData()

    fun getFavoriteLiveTvs(order: SortOrders, offset: Int, limit: Int): Observable<StatefulData<List<LiveTv>>> =
        favoriteApi.getLiveTvs(order, offset, limit, token).toStatefulData()

    /** "My last episodes": the episodes of the favourite shows, newest first. */
    fun getFavoriteEpisodes(offset: Int, limit: Int): Observable<StatefulData<List<TvShow.Episode>>> =
        favoriteApi.getEpisodes(offset, limit, token).toStatefulData()
}
