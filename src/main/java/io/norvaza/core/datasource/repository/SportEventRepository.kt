/*
 * Loads sport events from the service and keeps one stored copy per event. A read of a single
 * event first waits on storing, and a list read first waits on saving. saveProgress in
 * HistoryRepository sets both, so these reads begin only after a position saved just before has
 * been written or sent. All other calls go straight to the service with the current token.
 */
package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.SportEventRow
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.SportEventDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.InfoApi
import io.norvaza.core.datasource.ws.api.PlayApi
import io.norvaza.core.datasource.ws.api.SearchApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/** Sport events (VOD) from the service; the category "1001" holds them all. */
@Singleton
class SportEventRepository @Inject constructor(
    private val infoApi: InfoApi,
    private val searchApi: SearchApi,
    private val playApi: PlayApi,
    private val categoryDao: CategoryDao,
    private val sportEventDao: SportEventDao,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> =
        getCategories(infoApi, categoryDao, CategoryDao.SPORT_EVENT, SPORTS, force)

    /**
     * Waits for the last position save to finish with the service before asking for the page.
     * Errors in saving are swallowed, so a failed save still lets the page load.
     */
    fun getSportEvents(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<SportEvent>>> =
        saving.andThen(infoApi.getSportEvents(category.id, offset, limit, token)).toStatefulData()

    /** The stored copy unless [force] or none is stored, else the service's, stored as the copy. */
    fun getSportEventById(id: String, force: Boolean): Observable<StatefulData<SportEvent>> {
        // Reads the token once, at the call, so the request made later inside flatMap uses that
        // value rather than one read at subscription.
        val token = token
        // listOfNotNull turns a missing row into an empty list, because RxJava's fromCallable
        // treats a null result as an error. Waiting on storing first means a position just written
        // by saveProgress is already in the row read. When force is false and a row exists, the
        // service is not called.
        return storing.andThen(Observable.fromCallable { listOfNotNull(sportEventDao.get(id)) }).flatMap { stored ->
            if (!force && stored.isNotEmpty()) Observable.just(stored[0].json.fromJson(SportEvent::class.java))
            else infoApi.getSportEvent(id, token).doOnNext { sportEventDao.insert(SportEventRow(it.id, it.toJson())) }
        }.toStatefulData()
    }

    /**
     * The ids are sent as one comma-joined parameter, so ["3", "8"] becomes "3,8".
     */
    fun getSportEventsByIds(ids: List<String>): Observable<StatefulData<List<SportEvent>>> =
        searchApi.getSportEvents(ids.joinToString(","), token).toStatefulData()

    fun search(keyword: String): Observable<StatefulData<List<SportEvent>>> =
        searchApi.searchSportEvents(keyword, token).toStatefulData()

    /** The event with the link it plays from (mediaUrl, mediaType). */
    fun getSportEventMedia(sportEvent: SportEvent): Observable<StatefulData<SportEvent>> =
        playApi.getSportEventMedia(sportEvent.id, token).map { sportEvent.copyWith(it) }.toStatefulData()
}
