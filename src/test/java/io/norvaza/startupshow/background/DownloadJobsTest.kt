/*
 * Drives downloads end to end against ServiceStandIn. Each test logs in through LoginViewModel,
 * opens MainActivity, enqueues movies or seasons through DownloadUtils, then plays the system's
 * part by hand. Service starts the app asks for wait in the shadow application until serve() hands
 * them to one StartupDownloadService controller, so serve() must follow each enqueue, sheet action
 * or confirmation. Progress is read only from what users see (row texts, the badge, files in the
 * movies directory, toasts), polled by await() while the main looper advances.
 */
package io.norvaza.startupshow.background

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import io.norvaza.core.datasource.repository.UserRepository.LoginState
import io.norvaza.core.di.viewmodel.AppViewModelFactory
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.viewmodel.LoginViewModel
import io.norvaza.core.viewmodel.details.AbsDetailsViewModel
import io.norvaza.core.viewmodel.details.DetailsMovieViewModel
import io.norvaza.core.viewmodel.details.DetailsTvShowViewModel
import io.norvaza.core.viewmodel.player.PlayerViewModel
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.player.MoviePlayerActivity
import io.norvaza.startupshow.ui.dialog.DownloadBottomSheetFragment
import io.norvaza.startupshow.ui.adapter.DownloadItemAdapter
import io.norvaza.startupshow.ui.fragment.download.DownloadFragment
import io.norvaza.startupshow.ui.fragment.download.DownloadTvShowFragment
import io.norvaza.startupshow.ui.fragment.player.CastVideoPlayerFragment
import io.norvaza.startupshow.utils.objects.DownloadUtils
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Downloads from the service stand-in as the user starts and manages them, on the app's main screen:
 * DownloadUtils, StartupDownloadService with its StartupDownloadManager over Fetch, the stored state
 * and the downloads screen that the service's broadcasts refresh.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Kept from construction so a test that clears it with setActiveNetworkInfo(null) can later
     * restore the same object.
     */
    private val networkInfo = connectivity.activeNetworkInfo
    /**
     * The expected content of every downloaded file, compared byte for byte; the path is relative
     * to the working directory.
     */
    private val served = File("stubs/server/files/movie.mp4").readBytes()
    private lateinit var factory: AppViewModelFactory
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Null until the first start is delivered, and set back to null when a test destroys it, so
     * the next start builds a fresh service as the system would.
     */
    private var service: ServiceController<StartupDownloadService>? = null
    /**
     * Gives each startCommand a new start id, counting up from 1.
     */
    private var starts = 0

    @Before
    fun logIn() {
        Device.connectWifi()
        ServiceStandIn.start()
        // Any injectable fragment reaches the shared AppViewModelFactory; this one is never
        // attached to an activity.
        factory = CastVideoPlayerFragment().also { AppInjector.appComponent.inject(it) }.appViewModelFactory
        val login = viewModel<LoginViewModel>()
        login.saveService(ServiceStandIn.SERVICE_HOST)
        login.login(Credentials("demo", "demo2024"), true)
        // Login completes asynchronously, so the test waits for SUCCESS before touching the login
        // state.
        await("login") { login.loginLiveData.value?.state == State.SUCCESS }
        // Set only after SUCCESS and before MainActivity is built, so the activity sees the
        // logged-service state from its first lifecycle step.
        login.setLoginState(LoginState.LOGGED_SERVICE)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun aMovieAndTwoSeasonsDownloadIntoTheirFilesAndTheShowDeletedSeasonBySeasonLeavesTheList() {
        DownloadUtils.enqueue(main.get(), details<DetailsMovieViewModel, Movie>("m1"))
        val show = details<DetailsTvShowViewModel, TvShow>("s1")
        // Seasons are chosen by index, so 0 and 1 are the show's first two; together they hold the
        // five episodes the list and files expect.
        DownloadUtils.enqueue(main.get(), show, 0)
        DownloadUtils.enqueue(main.get(), show, 1)
        // One call delivers all three queued starts, each to the same service controller.
        serve()

        val rows = openDownloads()
        await("the movie and the seasons downloaded") {
            // Row 0 is the movie and row 1 the show, whose subtitle counts the episodes of both
            // seasons.
            rows.text(0, R.id.status_text) == "Downloaded" && rows.text(1, R.id.subtitle_text).startsWith("5 episodes")
        }
        // Sorted by name, so the five Episode files come before the Movie file, matching the
        // expected list.
        val files = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.listFiles()!!.sortedBy { it.name }
        assertEquals((1..5).map { "Episode-s1e$it-movie.mp4" } + "Movie-m1-movie.mp4", files.map { it.name })
        files.forEach { assertArrayEquals(served, it.readBytes()) }

        // The show's screen: its second season deleted, then all that is left of it.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // As in openDownloads, the start the row click asks for is handed back to the running
        // activity as a new intent.
        main.newIntent(shadowOf(main.get()).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = main.get().supportFragmentManager.fragments.filterIsInstance<DownloadTvShowFragment>().first().requireView()
        val episodes = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Index of the season 2 row in the adapter's flat list; it is scrolled to first because
        // findViewHolderForAdapterPosition only finds rows that are bound.
        val season2 = (episodes.adapter as DownloadItemAdapter).data.indexOfFirst { it is TvShow.Season && it.number == 2 }
        episodes.scrollToPosition(season2)
        shadowOf(Looper.getMainLooper()).idle()
        episodes.findViewHolderForAdapterPosition(season2)!!.itemView.findViewById<View>(R.id.menu_image).performClick()
        confirm()
        // Only the adapter count is checked; four is what this show's list holds once season 2 is
        // gone.
        await("season 2 deleted") { episodes.adapter!!.itemCount == 4 }
        // The toolbar's delete removes the rest of the show, so only the movie file may stay in
        // the directory.
        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_delete, 0)
        confirm()
        await("the files deleted") { app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.list()!!.toList() == listOf("Movie-m1-movie.mp4") }

        main.get().onBackPressed()
        // Back leaves the show's screen; the downloads list must then hold the movie row alone.
        await("only the movie left") { rows.adapter!!.itemCount == 1 && rows.text(0, R.id.status_text) == "Downloaded" }
    }

    @Test
    fun aDownloadPausesResumesPlaysOfflineAndIsDeleted() {
        DownloadUtils.enqueue(main.get(), details<DetailsMovieViewModel, Movie>("m2"))
        // Without a network the download waits in Fetch's queue, where it can be paused.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        serve()
        var rows = openDownloads()
        // Waiting together with a badge of 1 means the download is queued but not transferring.
        await("waiting") { rows.text(0, R.id.status_text) == "Waiting" && badge() == "1" }

        // Pausing from the sheet may ask for a service start, which the next serve() delivers.
        sheet(rows).requireView().findViewById<View>(R.id.resume_pause_button).performClick()
        serve()
        // An empty badge shows the paused download no longer counts as active.
        await("paused") { rows.text(0, R.id.status_text) == "Paused" && badge() == "" }

        // The app starts again, as in a new process: Fetch still has the paused download to resume.
        service?.destroy()
        service = null
        main.pause().stop().destroy()
        // onCreate runs again on the same Application object, repeating its start-up set-up while
        // the stored download state stays on disk.
        app.onCreate()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        rows = openDownloads()
        // No serve() has run since the restart, so the Paused row comes from what was stored
        // before it.
        await("paused after the restart") { rows.text(0, R.id.status_text) == "Paused" }

        // Restores the original network info so Fetch can go on with the download on resume.
        shadowOf(connectivity).setActiveNetworkInfo(networkInfo)
        sheet(rows).requireView().findViewById<View>(R.id.resume_pause_button).performClick()
        serve()
        await("downloaded") { rows.text(0, R.id.status_text) == "Downloaded" }
        val file = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.resolve("Movie-m2-movie.mp4")
        // The resumed download must still end with exactly the served bytes.
        assertArrayEquals(served, file.readBytes())

        // Offline, the row's play button plays the movie from its file.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.play_image).performClick()
        val intent: Intent = shadowOf(main.get()).nextStartedActivity
        // The player activity is built directly from the started intent, since nothing here opens
        // activities on its own.
        val screen = Robolectric.buildActivity(MoviePlayerActivity::class.java, intent).setup().get()
        // With the fragment as owner, ViewModelProvider returns the PlayerViewModel already in the
        // fragment's store, so this is the player the screen uses.
        val player = ViewModelProvider(screen.supportFragmentManager.findFragmentById(R.id.player_container)!!, factory)[PlayerViewModel::class.java].getPlayer()
        await("playing the file") { player.playbackState == Player.STATE_READY }
        // The media item's URI path must equal the downloaded file's path, so playback reads the
        // local file.
        assertEquals(file.path, player.currentMediaItem?.playbackProperties?.uri?.path)
        // Finished so that MainActivity's downloads list is used again for the delete.
        screen.finish()

        sheet(rows).requireView().findViewById<View>(R.id.delete_button).performClick()
        confirm()
        // Both the file and the row must be gone.
        await("deleted") { !file.exists() && rows.adapter!!.itemCount == 0 }
    }

    @Test
    fun stoppingTheDownloadsForgetsAnUnfinishedOneAndKeepsAFinishedOne() {
        DownloadUtils.enqueue(main.get(), details<DetailsMovieViewModel, Movie>("m1"))
        serve()
        val rows = openDownloads()
        await("m1 downloaded") { rows.text(0, R.id.status_text) == "Downloaded" }
        DownloadUtils.enqueue(main.get(), details<DetailsMovieViewModel, Movie>("m2"))
        shadowOf(connectivity).setActiveNetworkInfo(null)
        serve()
        // Row order between the two movies is not fixed, so the statuses are sorted before
        // comparing.
        await("m2 waiting") { (0..1).map { rows.text(it, R.id.status_text) }.sorted() == listOf("Downloaded", "Waiting") }

        // As Clear cache and Log out in Settings do; the next login opens a new main screen.
        DownloadUtils.deleteAndStop(main.get())
        serve()
        // Fresh details for m2 read its stored status, which must be back to NOT_DOWNLOADED.
        await("m2 forgotten") { details<DetailsMovieViewModel, Movie>("m2").status == Downloadable.Status.NOT_DOWNLOADED }
        main.pause().stop().destroy()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val left = openDownloads()
        // The finished m1 download survives the stop and is the only row on the new screen.
        await("only m1 left") { left.adapter!!.itemCount == 1 && left.text(0, R.id.status_text) == "Downloaded" }
    }

    /**
     * Delivers the service starts asked for, as the system does: one service, each start with its
     * intent.
     */
    private fun serve() {
        // Loops until no start is queued: the first start builds and creates the service, later
        // ones reuse it, and each gets the next start id.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val controller = service ?: Robolectric.buildService(StartupDownloadService::class.java, intent).create()
            // withIntent sets the intent each start reports, then startCommand runs onStartCommand
            // with it.
            service = controller.withIntent(intent).startCommand(0, ++starts)
        }
    }

    /** The dialog's positive button; then the service starts it asks for. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The click's work is posted to the main looper; idling first lets it ask for its service
        // start before serve() looks.
        shadowOf(Looper.getMainLooper()).idle()
        serve()
    }

    /** The downloads screen from the bottom bar; its rows. */
    private fun openDownloads(): RecyclerView {
        main.get().findViewById<View>(R.id.download_button).performClick()
        // A single-top start of the running screen, as the system hands it on.
        main.newIntent(shadowOf(main.get()).nextStartedActivity)
        // Lets the fragment transaction commit so the downloads fragment and its view exist.
        shadowOf(Looper.getMainLooper()).idle()
        return downloads().requireView().findViewById(R.id.recycler_view)
    }

    /**
     * first() throws if the downloads fragment is not attached.
     */
    private fun downloads() = main.get().supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().first()

    /** The first row's menu: the actions sheet. */
    private fun sheet(rows: RecyclerView): DownloadBottomSheetFragment {
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.menu_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // last() takes the newest sheet when more than one is in the child manager.
        return downloads().childFragmentManager.fragments.filterIsInstance<DownloadBottomSheetFragment>().last()
    }

    /**
     * The bottom bar button's badge text; empty when there is nothing to count.
     */
    private fun badge() = main.get().findViewById<View>(R.id.download_button).findViewById<TextView>(R.id.notify_text).text.toString()

    /**
     * Returns an empty string when the row is not bound or lacks the view, so awaits keep polling
     * instead of throwing.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString().orEmpty()

    /**
     * Builds the view model straight from the factory, with no ViewModelStore in between.
     */
    private inline fun <reified T : ViewModel> viewModel(): T = factory.create(T::class.java)

    private inline fun <reified V : AbsDetailsViewModel<T>, T : Identifiable> details(id: String): T {
        val details = viewModel<V>()
        details.update(id, true)
        // Details load asynchronously; data is read only after SUCCESS.
        await("details of $id") { details.itemLiveData.value?.state == State.SUCCESS }
        return details.itemLiveData.value!!.data!!
    }

    private fun await(what: String, condition: () -> Boolean) {
        // 3,000 rounds of 50 ms give 150 seconds of main-looper time, and at least 30 seconds of
        // real time, before failing.
        repeat(3_000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            // idleFor only advances the main looper; the real sleep gives other threads (Fetch, Rx
            // schedulers) time to progress.
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun aSheetOpenWhileTheScreenTurnsLeavesTheDeleteWorking() {
        DownloadUtils.enqueue(main.get(), details<DetailsMovieViewModel, Movie>("m1"))
        serve()
        val before = openDownloads()
        await("downloaded") { before.text(0, R.id.status_text) == "Downloaded" }
        sheet(before)
        // The screen turns with the sheet open; the user deletes from the sheet shown, else from a new one.
        main.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = downloads().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Null when no sheet was restored after recreation; the sheet is then opened again from
        // the new rows.
        val shown = downloads().childFragmentManager.fragments.filterIsInstance<DownloadBottomSheetFragment>().lastOrNull()
        (shown ?: sheet(rows)).requireView().findViewById<View>(R.id.delete_button).performClick()
        confirm()
        // The delete still reaches the new screen's list after recreation.
        await("deleted") { rows.adapter!!.itemCount == 0 }
    }

    @Test
    fun aShowWhoseDownloadedEpisodeHasNoKnownSizeIsListed() {
        // As Fetch leaves it when the server tells no size.
        val episode = details<DetailsTvShowViewModel, TvShow>("s1").allEpisodes[0].copy(status = Downloadable.Status.SUCCESS)
        // The injected service is never started; it serves only to reach its tvShowRepository and
        // store the episode directly, blocking until the write ends.
        StartupDownloadService().also { AppInjector.appComponent.inject(it) }.tvShowRepository.updateTvShowEpisode(episode)
            .subscribeOn(Schedulers.io()).blockingLast()
        val rows = openDownloads()
        // The subtitle's singular form, for the show's one stored episode.
        await("the show listed") { rows.text(0, R.id.subtitle_text).startsWith("1 episode") }
    }

    @Test
    fun aMovieOrEpisodeTheServiceNoLongerHasEndsTheDownloadServiceWithAToast() {
        // An id the server does not serve, so the download fails.
        DownloadUtils.enqueue(main.get(), Movie("m0", "Withdrawn"))
        serve()
        // The service must stop itself and show the failure toast.
        await("the movie's download ended") { shadowOf(service!!.get()).isStoppedBySelf && ShadowToast.getTextOfLatestToast() == "Download failed" }
        // Stopped, the system destroys the service; the episode's start makes a new one.
        service!!.destroy()
        service = null
        ShadowToast.reset()
        // s1e0 lies outside the show's episode ids, so the episode path fails too.
        DownloadUtils.enqueue(main.get(), details<DetailsTvShowViewModel, TvShow>("s1").allEpisodes[0].copy(id = "s1e0"))
        serve()
        await("the episode's download ended") { shadowOf(service!!.get()).isStoppedBySelf && ShadowToast.getTextOfLatestToast() == "Download failed" }
    }
}
