package io.norvaza.core.datasource.repository

import com.google.gson.JsonObject
import io.norvaza.core.datasource.db.CategoryRow
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.InfoApi
import io.norvaza.core.di.module.WebServiceModule
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.category.Category
import io.reactivex.Completable
import io.reactivex.Observable

abstract class AbsRepository(private val sharedPreferenceUtil: SharedPreferenceUtil) {

    companion object {
        /** The service's session token, saved at login and sent with every service call. */
        internal const val TOKEN_ID = "TOKEN_ID"

        // The sections of the service API.
        internal const val MOVIES = "movies"
        internal const val TV_SHOWS = "tvshows"
        internal const val SPORTS = "sports"
        internal const val LIVE_TV = "livetv"
        internal const val EPISODES = "episodes"

        /**
         * The latest position saved (HistoryRepository.saveProgress): its stored copy, and the whole
         * save with the service. A read begun after the save waits for what it reads.
         */
        @Volatile internal var storing: Completable = Completable.complete()
        @Volatile internal var saving: Completable = Completable.complete()
    }

    fun getSharedPreferenceUtil(): SharedPreferenceUtil = sharedPreferenceUtil

    protected val token: String
        get() = sharedPreferenceUtil.loadObject(TOKEN_ID, String::class.java).orEmpty()

    /** Local work (the database) as a request: LOADING, then its result or error. */
    protected fun <T : Any> local(block: () -> T): Observable<StatefulData<T>> =
        Observable.fromCallable(block).toStatefulData()

    protected fun Any.toJson(): String = WebServiceModule.gson.toJson(this)

    protected fun <T> String.fromJson(clazz: Class<T>): T = WebServiceModule.gson.fromJson(this, clazz)

    /** The stored JSON of an entity after [change]. */
    protected fun <T : Any> String.edit(clazz: Class<T>, change: (T) -> Unit): String = fromJson(clazz).also(change).toJson()

    /** A copy with the given entity fields replaced, for the entities whose fields are read-only. */
    protected fun <T : Any> T.copyWith(fields: JsonObject): T {
        val json = WebServiceModule.gson.toJsonTree(this).asJsonObject
        fields.entrySet().forEach { json.add(it.key, it.value) }
        return WebServiceModule.gson.fromJson(json, javaClass)
    }

    /**
     * A section's categories: the stored ones unless [force] or none are stored, else the service's,
     * which are then stored. Whether the user shows a category is kept across refreshes.
     */
    protected fun getCategories(infoApi: InfoApi, categoryDao: CategoryDao, type: String, section: String,
                                force: Boolean): Observable<StatefulData<List<Category>>> {
        val token = token
        return Observable.fromCallable { categoryDao.get(type) }.flatMap { rows ->
            if (!force && rows.isNotEmpty()) Observable.just(rows.map { Category(it.id, it.title, it.isEnabled) })
            else infoApi.getCategories(section, token).map { categories ->
                val enabled = rows.associate { it.id to it.isEnabled }
                categories.map { it.copy(isEnabled = enabled[it.id] ?: true) }.also { list ->
                    categoryDao.replace(type, list.mapIndexed { index, it -> CategoryRow(type, it.id, it.title, it.isEnabled, index) })
                }
            }
        }.toStatefulData()
    }
}
