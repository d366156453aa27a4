/*
 * Serves the service's live channels to the screens: categories come through the inherited
 * category loader, and pages, single channels, id lookups, keyword searches and play links are
 * fetched with the current token and wrapped as StatefulData. Only the user's choice of categories
 * is written here, as one row per category under CategoryDao.LIVE_TV. This class does not store
 * the channels themselves.
 */
package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.CategoryRow
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.LiveTvDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.InfoApi
import io.norvaza.core.datasource.ws.api.PlayApi
import io.norvaza.core.datasource.ws.api.SearchApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Live channels of the service. Its categories are stored with whether the user shows each one
 * (Settings); the screens show the enabled ones.
 */
class LiveTvRepository @Inject constructor(
    private val infoApi: InfoApi,
    private val searchApi: SearchApi,
    private val playApi: PlayApi,
    private val categoryDao: CategoryDao,
    private val liveTvDao: LiveTvDao,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    /** Every category, enabled or not. */
    fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> =
        getCategories(infoApi, categoryDao, CategoryDao.LIVE_TV, LIVE_TV, force)

    /** Stores which categories the user shows. */
    fun saveCategories(categories: List<Category>): Observable<StatefulData<List<Category>>> = local {
        // also hands back the same list once its rows are written. Each row keeps the category's
        // enabled flag and its position in the list, so the first category gets 0 and the second
        // gets 1.
        categories.also { list ->
            categoryDao.replace(CategoryDao.LIVE_TV, list.mapIndexed { index, it ->
                CategoryRow(CategoryDao.LIVE_TV, it.id, it.title, it.isEnabled, index)
            })
        }
    }

    /**
     * Fetches one page from the service. The offset and limit pass through unchanged, so the
     * caller keeps track of paging.
     */
    fun getLiveTvs(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<LiveTv>>> =
        infoApi.getLiveTvs(category.id, offset, limit, token).toStatefulData()

    fun getLiveTvById(id: String): Observable<StatefulData<LiveTv>> =
        infoApi.getLiveTv(id, token).toStatefulData()

    /**
     * The ids are sent as one comma-joined parameter, so ["7", "9"] goes out as "7,9".
     */
    fun getLiveTvsByIds(ids: List<String>): Observable<StatefulData<List<LiveTv>>> =
        searchApi.getLiveTvs(ids.joinToString(","), token).toStatefulData()

    fun search(keyword: String): Observable<StatefulData<List<LiveTv>>> =
        searchApi.searchLiveTvs(keyword, token).toStatefulData()

    /** The channel with the link it plays from. */
    fun getLiveTvMedia(liveTv: LiveTv): Observable<StatefulData<LiveTv>> =
        playApi.getLiveTvMedia(liveTv.id, token).map { liveTv.copyWith(it) }.toStatefulData()
}
