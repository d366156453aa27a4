package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.AppDatabase
import io.norvaza.core.datasource.db.UserRow
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.MovieDao
import io.norvaza.core.datasource.db.dao.TvShowDao
import io.norvaza.core.datasource.db.dao.UserDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.PlainApi
import io.norvaza.core.datasource.ws.api.UserApi
import io.norvaza.core.di.module.WebServiceModule
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.utils.CacheUtils
import io.norvaza.data.entity.BrandingInfo
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.ServiceInfo
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.User
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.model.authentication.Request
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * The account: service login (the redirect client when the link may hand it on to another host),
 * the login state, the saved service host, credentials and branding, and the account's info.
 */
@Singleton
class UserRepository @Inject constructor(
    private val plainApi: PlainApi,
    private val userApi: UserApi,
    @Named(WebServiceModule.REDIRECT) private val redirectUserApi: UserApi,
    private val categoryDao: CategoryDao,
    private val userDao: UserDao,
    private val movieDao: MovieDao,
    private val tvShowDao: TvShowDao,
    private val appDatabase: AppDatabase,
    private val cacheUtils: CacheUtils,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    enum class LoginState {
        NOT_LOGGED,
        LOGGED_SERVICE,
        LOGGED_LINK
    }

    companion object {
        private const val LOGIN_STATE_ID = "LOGIN_STATE_ID"
        private const val SERVICE_ID = "SERVICE_ID"
        private const val CREDENTIALS_ID = "CREDENTIALS_ID"
        private const val BRANDING_ID = "BRANDING_ID"
    }

    init {
        // Calls made before anyone logs in again go to the host saved last time.
        service?.let { WebServiceModule.host = it }
    }

    var loginState: LoginState
        get() = getSharedPreferenceUtil().loadObject(LOGIN_STATE_ID, LoginState::class.java) ?: LoginState.NOT_LOGGED
        set(value) = getSharedPreferenceUtil().insertObject(LOGIN_STATE_ID, value, true)

    /** The service host; saving it also points the service calls at it. */
    var service: String?
        get() = getSharedPreferenceUtil().loadObject(SERVICE_ID, String::class.java)
        set(value) {
            WebServiceModule.host = value ?: WebServiceModule.DEFAULT_HOST
            if (value == null) getSharedPreferenceUtil().remove(SERVICE_ID)
            else getSharedPreferenceUtil().insertObject(SERVICE_ID, value, true)
        }

    var credentials: Credentials?
        get() = getSharedPreferenceUtil().loadObject(CREDENTIALS_ID, Credentials::class.java)
        set(value) {
            if (value == null) getSharedPreferenceUtil().remove(CREDENTIALS_ID)
            else getSharedPreferenceUtil().insertObject(CREDENTIALS_ID, value, true)
        }

    /** Saved with a successful login; null until then and after logout. */
    var brandingInfo: BrandingInfo?
        get() = getSharedPreferenceUtil().loadObject(BRANDING_ID, BrandingInfo::class.java)
        set(value) {
            if (value == null) getSharedPreferenceUtil().remove(BRANDING_ID)
            else getSharedPreferenceUtil().insertObject(BRANDING_ID, value, true)
        }

    /**
     * Logs in at the saved service host. A refusal comes as an AuthError with the service's
     * message and code. On success the session, the credentials and the branding are saved.
     */
    fun login(credentials: Credentials, isRedirect: Boolean): Observable<StatefulData<ServiceInfo>> =
        (if (isRedirect) redirectUserApi else userApi)
            .login(Request(credentials.login, credentials.password))
            .map { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) throw HttpException(response)
                getSharedPreferenceUtil().insertObject(TOKEN_ID, response.headers()[UserApi.TOKEN_HEADER].orEmpty(), true)
                this.credentials = credentials
                brandingInfo = body.brandingInfo
                ServiceInfo(body.brandingInfo)
            }
            .toStatefulData()

    /** The account's info rows and expiry: the stored ones unless [force] or none are stored. */
    fun getUser(force: Boolean): Observable<StatefulData<User>> {
        val token = token
        return Observable.fromCallable { listOfNotNull(userDao.get()) }.flatMap { stored ->
            if (!force && stored.isNotEmpty()) Observable.just(stored[0].json.fromJson(User::class.java))
            else userApi.getUser(token).doOnNext { userDao.insert(UserRow(json = it.toJson())) }
        }.toStatefulData()
    }

    /**
     * Ends the session at once; the stored catalogue goes when the result is subscribed to.
     * Downloads and what is stored about them stay. Without [saveLogin], the credentials, the
     * playlist link and the service host are forgotten too.
     */
    fun logout(saveLogin: Boolean): Completable {
        getSharedPreferenceUtil().remove(TOKEN_ID)
        loginState = LoginState.NOT_LOGGED
        brandingInfo = null
        if (!saveLogin) {
            credentials = null
            service = null
            getSharedPreferenceUtil().remove(LinkRepository.M3U_LINK_ID)
            getSharedPreferenceUtil().remove(LinkRepository.EPG_LINK_ID)
        }
        return Completable.fromAction {
            categoryDao.deleteAll()
            userDao.deleteAll()
            appDatabase.liveTvDao().deleteAll()
            appDatabase.sportEventDao().deleteAll()
        }
    }

    /**
     * Logs out forgetting the login, and empties the cache folders and the stored copies of titles
     * that hold no download (finished downloads outlive it).
     */
    fun clearCache(): Completable = logout(saveLogin = false).andThen(Completable.fromAction {
        cacheUtils.clear()
        movieDao.getAll().filter { it.json.fromJson(Movie::class.java).status == Downloadable.Status.NOT_DOWNLOADED }
            .forEach { movieDao.delete(it.id) }
        tvShowDao.getAll().forEach { show ->
            val episodes = tvShowDao.getEpisodes(show.id)
            val kept = episodes.filter { it.json.fromJson(TvShow.Episode::class.java).status != Downloadable.Status.NOT_DOWNLOADED }
            (episodes - kept.toSet()).forEach { tvShowDao.deleteEpisode(it.id) }
            if (kept.isEmpty()) tvShowDao.delete(show.id)
        }
    })
}
