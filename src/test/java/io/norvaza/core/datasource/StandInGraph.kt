package io.norvaza.core.datasource

import io.norvaza.core.certificate.CustomSSLSocketFactory
import io.norvaza.core.certificate.CustomTrustManager
import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.HistoryRepository
import io.norvaza.core.datasource.repository.LinkRepository
import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.RecentRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.datasource.repository.UpdateRepository
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.datasource.utils.HttpGZipInterceptor
import io.norvaza.core.datasource.utils.HttpRedirectInterceptor
import io.norvaza.core.datasource.utils.HttpUrlInterceptor
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.di.module.DataBaseModule
import io.norvaza.core.di.module.WebServiceModule
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.utils.CacheUtils
import io.norvaza.data.entity.Credentials
import io.norvaza.standin.ServiceStandIn
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment

/**
 * The data sources joined as DaggerAppComponent joins them, talking to the service stand-in
 * (started once per test run) through the run's hosts file and trust store.
 */
class StandInGraph {

    init {
        ServiceStandIn.start()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a new SharedPreferenceUtil over the same application.
     */
    private val preferences get() = SharedPreferenceUtil(app)
    private val dataBase = DataBaseModule()
    private val database = dataBase.provideDb(app)

    private val logging = WebServiceModule.provideLoggingInterceptor(WebServiceModule.providePrettyPrintLogger())
    private val callAdapter = WebServiceModule.provideRxJava2CallAdapterFactory()
    /**
     * One socket factory, trusting the key store WebServiceModule provides, serves the main and
     * redirect clients; the plain and XML clients are built without it.
     */
    private val socketFactory = CustomSSLSocketFactory(CustomTrustManager(WebServiceModule.provideKeyStore(app)))
    /**
     * main decodes JSON through Gson; the account, catalogue, favourite, history and recent
     * repositories take their APIs from it.
     */
    private val main = WebServiceModule.provideApi(
        WebServiceModule.provideOkHttpClient(socketFactory, logging, HttpUrlInterceptor()),
        WebServiceModule.provideGsonConverterFactory(), callAdapter)
    /**
     * Like main, but its client adds HttpRedirectInterceptor; only UserRepository takes an API
     * from it.
     */
    private val redirect = WebServiceModule.provideRedirectApi(
        WebServiceModule.provideRedirectOkHttpClient(socketFactory, logging, HttpUrlInterceptor(), HttpRedirectInterceptor()),
        WebServiceModule.provideGsonConverterFactory(), callAdapter)
    /**
     * plainApi hands bodies back as strings through the scalars converter; the user, link and
     * update repositories use it.
     */
    private val plainApi = WebServiceModule.providePlainResponseApi(WebServiceModule.providePlainApi(
        WebServiceModule.providePlainOkHttpClient(logging), WebServiceModule.provideScalarsConverterFactory(), callAdapter))
    /**
     * xmlApi decodes XML, its client adding HttpGZipInterceptor; only LinkRepository takes it.
     */
    private val xmlApi = WebServiceModule.provideXmlResponseApi(WebServiceModule.provideZippedApi(
        WebServiceModule.provideXmlOkHttpClient(HttpGZipInterceptor()), WebServiceModule.provideXmlConverterFactory(), callAdapter))

    /**
     * All DAOs come from the one database, so what one repository writes, the others sharing that
     * DAO read back.
     */
    private val movieDao = dataBase.movieDao(database)
    private val tvShowDao = dataBase.tvShowDao(database)
    private val sportEventDao = dataBase.sportEventDao(database)
    private val liveTvDao = dataBase.liveTvDao(database)
    private val categoryDao = dataBase.categoryDao(database)

    val userRepository = UserRepository(plainApi, WebServiceModule.provideUserApi(main),
        WebServiceModule.provideRedirectUserApi(redirect), categoryDao, dataBase.userDao(database), movieDao, tvShowDao,
        database, CacheUtils(app), preferences)
    /**
     * Each repository gets its own CacheUtils over the same application.
     */
    val linkRepository = LinkRepository(plainApi, xmlApi, liveTvDao, categoryDao, CacheUtils(app), preferences)
    val movieRepository = MovieRepository(WebServiceModule.provideInfoApi(main), WebServiceModule.provideSearchApi(main),
        WebServiceModule.providePlayApi(main), WebServiceModule.provideSubtitlesApi(main), categoryDao, movieDao, preferences)
    val tvShowRepository = TvShowRepository(WebServiceModule.provideInfoApi(main), WebServiceModule.provideSearchApi(main),
        WebServiceModule.providePlayApi(main), WebServiceModule.provideSubtitlesApi(main), categoryDao, tvShowDao, preferences)
    val favoriteRepository = FavoriteRepository(WebServiceModule.provideFavoriteApi(main), movieDao, tvShowDao, liveTvDao,
        sportEventDao, preferences)
    val historyRepository = HistoryRepository(WebServiceModule.provideHistoryApi(main), movieDao, tvShowDao, sportEventDao, preferences)
    val recentRepository = RecentRepository(WebServiceModule.provideRecentApi(main), movieDao, tvShowDao, liveTvDao,
        sportEventDao, preferences)
    val updateRepository = UpdateRepository(plainApi, preferences)
    val liveTvRepository = LiveTvRepository(WebServiceModule.provideInfoApi(main), WebServiceModule.provideSearchApi(main),
        WebServiceModule.providePlayApi(main), categoryDao, liveTvDao, preferences)
    val settingsRepository = SettingsRepository(app, preferences)

    /** Logs in as the login screen does with the link https://iptv.example/api/list/{login}/{password}. */
    fun login(login: String = "demo", password: String = "demo2024"): StatefulData<*> {
        userRepository.service = ServiceStandIn.SERVICE_HOST
        // Returns the settled step whether it succeeded or not, so tests can read the error of a
        // refused login.
        return userRepository.login(Credentials(login, password), isRedirect = true).last()
    }
}

/**
 * The request's settled step, after checking that it began with LOADING; run on the IO scheduler as
 * the app runs it (Room refuses the main thread).
 */
fun <T : Any> Observable<StatefulData<T>>.last(): StatefulData<T> {
    // toList waits for the stream to complete, so a request that never completes blocks the test.
    val steps = subscribeOn(Schedulers.io()).toList().blockingGet()
    // An empty stream throws here from first(); a request whose first step is not LOADING fails
    // the assertion.
    assertEquals(State.LOADING, steps.first().state)
    return steps.last()
}

/** The data of a request that must succeed. */
fun <T : Any> Observable<StatefulData<T>>.data(): T = last().let {
    // The message carries the error, so a failed request shows why.
    assertEquals("error: ${it.error}", State.SUCCESS, it.state)
    // A SUCCESS step with null data fails here with a null-pointer exception.
    it.data!!
}
