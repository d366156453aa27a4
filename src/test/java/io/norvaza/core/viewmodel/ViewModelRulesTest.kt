/*
 * Drives the app's view models against the repositories of a StandInGraph, a fresh one per test.
 * The tests check splash routing after login and logout, the live TV category filter and the
 * download badge count. RxJava's io scheduler is redirected to a single-thread executor, so settle
 * can wait for queued background work and then idle the main looper to deliver results to
 * LiveData. RxJavaPlugins.reset and the executor shutdown in tearDown keep that redirection out of
 * other tests.
 */
package io.norvaza.core.viewmodel

import android.app.Application
import android.os.Looper
import androidx.paging.PositionalDataSource
import androidx.paging.PositionalDataSource.LoadRangeCallback
import androidx.paging.PositionalDataSource.LoadRangeParams
import io.norvaza.core.datasource.StandInGraph
import io.norvaza.core.datasource.data
import io.norvaza.core.datasource.parser.CredentialsParser
import io.norvaza.core.datasource.repository.UserRepository.LoginState
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.viewmodel.home.HomeLiveTvViewModel
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.Movie
import io.norvaza.data.enumes.AppLanguage
import io.norvaza.data.interfaces.Downloadable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale
import java.util.concurrent.Executors

// A plain Application: these tests join the view models to the data sources themselves (StandInGraph).
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {

    /**
     * A single thread runs tasks in the order they were submitted, which settle relies on.
     */
    private val io = Executors.newSingleThreadExecutor()
    private lateinit var graph: StandInGraph

    @Before
    fun setUp() {
        // One IO thread: once it is idle, every request started before has run.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        graph = StandInGraph()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        io.shutdown()
    }

    @Test
    fun theSplashRoutesByWhatLoginAndLogoutLeave() {
        // All three view models share the graph's repositories, so values written through settings
        // are read back through splash.
        val splash = SplashViewModel(graph.userRepository, graph.linkRepository, graph.settingsRepository)
        val login = LoginViewModel(graph.userRepository, graph.settingsRepository)
        val settings = SettingsViewModel(graph.userRepository, graph.linkRepository, graph.liveTvRepository, graph.settingsRepository)
        assertEquals(LoginState.NOT_LOGGED, splash.loginState)
        settings.appLanguage = AppLanguage.FRENCH
        settings.timeZone = -5
        assertEquals(Locale("fr"), splash.locale)
        // Minus five hours is -18,000,000 ms.
        assertEquals(-5 * 3_600_000, splash.timeZone.getOffset(System.currentTimeMillis()))

        // As the login screen logs in with a list link.
        val link = "https://iptv.example/api/list/demo/demo2024"
        // The link is saved first, then the service parsed from it, then the login uses the
        // redirect flag taken from the same link.
        LinkViewModel(graph.linkRepository, graph.userRepository, graph.settingsRepository).save(link, "demo2024")
        login.saveService(CredentialsParser.parseService(link)!!)
        login.login(Credentials("demo", "demo2024"), CredentialsParser.isRedirect(link))
        settle()
        assertEquals(State.SUCCESS, login.loginLiveData.value!!.state)
        // The state is set explicitly after the successful login; splash then reports
        // LOGGED_SERVICE and has branding info.
        login.setLoginState(LoginState.LOGGED_SERVICE)
        assertEquals(LoginState.LOGGED_SERVICE, splash.loginState)
        assertNotNull(splash.brandingInfo)

        // Logged out keeping the login: the login screen is prefilled.
        settings.logout()
        settle()
        assertEquals(LoginState.NOT_LOGGED, splash.loginState)
        assertNull(splash.brandingInfo)
        assertEquals(link, splash.m3uLink)
        assertEquals(Credentials("demo", "demo2024"), splash.credentials)

        // With saveLogin off, logout clears the stored link and credentials, and the test expects
        // this without waiting for the IO thread.
        settings.saveLogin = false
        settings.logout()
        assertNull(splash.m3uLink)
        assertNull(splash.credentials)
    }

    @Test
    fun liveTvShowsOnlyTheCategoriesChosenInSettings() {
        graph.login()
        val settings = SettingsViewModel(graph.userRepository, graph.linkRepository, graph.liveTvRepository, graph.settingsRepository)
        // Loads all categories, then saves them with only the first one disabled.
        settings.updateCategories()
        settle()
        val all = settings.liveTvCategoryLiveData.value!!.data!!
        settings.saveCategories(all.map { it.copy(isEnabled = it != all.first()) })
        settle()

        val liveTv = HomeLiveTvViewModel(graph.liveTvRepository, graph.settingsRepository)
        // After Settings the stored categories are read; a first load asks the service and keeps the choice.
        for (firstLoad in listOf(false, true)) {
            liveTv.update(firstLoad)
            settle()
            val shown = liveTv.categoryLiveData.value!!.data!!
            assertEquals(all.drop(1).map { it.id }, shown.map { it.category.id })
            assertTrue(firstPage(shown.first().dataSource).isNotEmpty())
        }
    }

    @Test
    fun theDownloadBadgeCountsTheDownloadsQueuedOrRunning() {
        // Four movies, d0 to d3, one for each status.
        listOf(Downloadable.Status.PENDING, Downloadable.Status.IN_PROGRESS, Downloadable.Status.PAUSED,
               Downloadable.Status.SUCCESS).forEachIndexed { index, status ->
            graph.movieRepository.updateMovie(Movie(id = "d$index", status = status)).data()
        }
        val downloads = DownloadViewModel(graph.tvShowRepository, graph.movieRepository, graph.settingsRepository)
        downloads.getDownloadingCount()
        downloads.getDownloads()
        settle()
        // Only PENDING and IN_PROGRESS count toward the badge (2), while the general list holds
        // all four movies.
        assertEquals(2, downloads.downloadCountLiveData.value)
        assertEquals(4, downloads.generalLiveData.value!!.size)
    }

    /** The requests started so far run to their end, and their steps reach the main thread. */
    private fun settle() {
        // Blocks until an empty task has run, which on the single IO thread comes after every task
        // submitted before it.
        io.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T> firstPage(source: PositionalDataSource<T>): List<T> {
        var page: List<T>? = null
        // Asks for 20 items from position 0; the callback stores the page, and settle covers a
        // source that answers on the IO thread. The page!! fails if no result arrived.
        source.loadRange(LoadRangeParams(0, 20), object : LoadRangeCallback<T>() {
            override fun onResult(data: List<T>) {
                page = data
            }
        })
        settle()
        return page!!
    }
}
