/*
 * Robolectric tests of the details screens and the players: movie details with trailer, share and
 * download, a show's seasons and episodes, and the playback position saved on leaving a player and
 * used on return. A global RxJava IO scheduler handler counts the IO tasks still pending.
 * forgetPositions relies on that count: it waits for every position save to finish before clearing
 * Recent and the service's positions. Playback tests leave the player through backWithTheSaveHeld,
 * which holds the service's history requests while the details are checked and then releases them.
 * player() and vlcPlayer() reach the running player through the view model of the fragment in
 * player_container.
 */
package io.norvaza.startupshow.ui.fragment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import io.norvaza.core.viewmodel.player.PlayerViewModel
import io.norvaza.core.viewmodel.player.VlcPlayerViewModel
import io.norvaza.core.viewmodel.recent.AbsRecentViewModel
import io.norvaza.core.viewmodel.recent.RecentMovieViewModel
import io.norvaza.core.viewmodel.recent.RecentTvShowViewModel
import io.norvaza.core.viewmodel.recent.RecentViewModel
import io.norvaza.core.viewmodel.update.history.SaveHistoryTvShowEpisodeViewModel
import io.norvaza.data.entity.TvShow
import io.norvaza.spinner.Spinner
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.adapter.CardViewableGridAdapter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tests that leave positions on the service call forgetPositions, so later tests start without
 * them.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsJobsTest {

    /** The IO tasks handed on and not yet ended (the positions' saves among them), counted from the hand-over. */
    private val background = AtomicInteger()

    /**
     * Every task given to the IO scheduler is passed to the real one, wrapped: the counter rises
     * when the task is handed over and falls in finally once it has run, so a task that throws
     * still brings it back down.
     */
    @Before
    fun countTheBackgroundTasks() = RxJavaPlugins.setIoSchedulerHandler { io ->
        Schedulers.from { task -> background.incrementAndGet(); io.scheduleDirect { try { task.run() } finally { background.decrementAndGet() } } }
    }

    /**
     * RxJavaPlugins handlers are global, so the handler is removed after each test and later tests
     * get the default IO scheduler again.
     */
    @After
    fun stopCounting() = RxJavaPlugins.setIoSchedulerHandler(null)

    @Test
    fun aMovieCardOpensItsDetailsWithTrailerShareAndDownload() {
        // A video app on the device can open the trailer.
        val trailer = Intent(Intent.ACTION_VIEW, Uri.parse("https://iptv.example/media/movie.mp4"))
        // An activity registered for the trailer's ACTION_VIEW intent lets the Trailer tap find an
        // app that can open it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(trailer, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "video.app"; name = "video.app.Player" }
        })
        logIn()
        Device.await("movie rows") { rows().firstOrNull() == ("Action" to 3) }
        Device.tap(firstCard())
        Device.await("details") { "Harbour Lights" in shown() }
        // The runtime is expected as "1h 42m", and the director's line has two spaces after the
        // colon, so that string must match exactly.
        assertTrue(shown().containsAll(listOf("2019", "1h 42m", "7.1", "Director:  Ines Varga",
            "A night guard at a container port finds a ship that is not on any manifest.")))

        Device.tap("Trailer")
        // The last intent in Device.elsewhere is expected to carry the trailer's URI.
        assertEquals(trailer.data, Device.elsewhere.last().data)
        Device.tap("Share")
        // Share goes through a chooser: the intent wrapped in EXTRA_INTENT carries the title, a
        // newline and the trailer URI as its text.
        assertEquals("Harbour Lights\n${trailer.data}", Device.elsewhere.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        Device.tap("Download")
        // The Download label leaves the screen once the download is queued.
        Device.await("download queued") { "Download" !in shown() }
    }

    @Test
    fun aShowsDetailsOfferTheEpisodeStartedAndListEpisodesBySeason() {
        logIn()
        val recent = viewModel<RecentTvShowViewModel>()
        // 600_000 ms is 10 minutes into s1e2, so "34m left" expects the episode to run about 44
        // minutes.
        viewModel<SaveHistoryTvShowEpisodeViewModel>().saveHistory(TvShow.Episode(id = "s1e2", progress = 600_000))
        try {
            open(R.id.section_button, "TV Shows")
            Device.await("show rows") { rows().firstOrNull() == ("Drama" to 2) }
            Device.tap(firstCard())
            // The episode started comes first, with the time left of it.
            Device.await("season 1") { listOf("Lighthouse Keepers", "S1 E2: Fog", "34m left", "1. The Lamp", "2. Fog").all { it in shown() } }
            // Index 1 of the season spinner is season 2, whose first episode replaces season 1's
            // list.
            Device.top.findViewById<Spinner>(R.id.spinner).setSelectedItem(1)
            Device.await("season 2") { "1. Winter" in shown() && "1. The Lamp" !in shown() }
        } finally {
            // Cleared in finally, so a failed wait does not leave this position for the next test.
            forgetPositions(recent)
        }
    }

    @Test
    fun backFromThePlayerTheDetailsShowTheTimeLeftAndASportEventGoesOnWhereItWasLeft() {
        logIn()
        val recent = viewModel<RecentMovieViewModel>()
        try {
            Device.await("movie rows") { rows().firstOrNull() == ("Action" to 3) }
            Device.tap(firstCard())
            Device.await("details") { "Harbour Lights" in shown() }
            // Tapping the banner plays the movie in a player opened over MainActivity.
            Device.tap(Device.top.findViewById(R.id.banner_layout))
            // Harbour Lights runs 1h 42m.
            playFor3Seconds { Device.await("the time left") { "1h 41m left" in shown() } }

            Device.back()
            open(R.id.section_button, "Sports")
            Device.await("all sports") { "Coast Open: Final" in shown() }
            Device.tap("Coast Open: Final")
            // left is the event's position read just before Back, while the history save is held.
            val left = playFor3Seconds { Device.run(1) }
            // The list loads again as it comes back to the front, once the service has the position.
            Device.run(2)
            // The second tap plays the event again; the wait requires the player activity on top
            // and the ExoPlayer READY before the position is read.
            Device.tap("Coast Open: Final")
            Device.await("the event ready") { Device.top !is MainActivity && player().playbackState == Player.STATE_READY }
            // Once ready, the player goes to the position it was handed.
            Device.run(1)
            // Resuming must not go back to the start: the position is at least where the first
            // play was left.
            assertTrue(player().currentPosition >= left)
            Device.back()
            Device.await("back from the player") { Device.top is MainActivity }
        } finally {
            forgetPositions(recent)
        }
    }

    @Test
    fun inVlcAnEpisodeStartedAgainGoesOnWhereItWasLeft() {
        logIn()
        val recent = viewModel<RecentTvShowViewModel>()
        // A screen that stops and replays for ever does so within one step of the looper: fail instead.
        val replays = object : Timber.Tree() {
            var stops = 0
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // The eleventh "onEventListener Stopped" message throws, so a stop-and-replay loop
                // fails the test instead of running on.
                if (message.startsWith("onEventListener Stopped") && ++stops > 10) throw AssertionError("VLC replays again and again")
            }
        }
        Timber.plant(replays)
        try {
            Device.tap(Device.top.findViewById(R.id.more_button))
            Device.await("settings") { Device.top.findViewById<View>(R.id.vod_checker) != null }
            // The VLC option is found by its label inside vod_checker, and the loop climbs to the
            // first ancestor with a click listener, because the label itself need not take clicks.
            var vlc: View = Device.top.findViewById<View>(R.id.vod_checker).all(TextView::class.java).first { it.text.toString() == "VLC" }
            while (!vlc.hasOnClickListeners()) vlc = vlc.parent as View
            Device.tap(vlc)
            Device.tap(Device.top.findViewById(R.id.home_button))
            open(R.id.section_button, "TV Shows")
            Device.await("show rows") { rows().firstOrNull() == ("Drama" to 2) }
            Device.tap(firstCard())
            Device.await("season 1") { "3. Supply Boat" in shown() }
            playEpisode("3. Supply Boat")
            Device.run(1)
            // left is VLC's time one step after playing began; backWithTheSaveHeld then leaves
            // while the history save is held.
            val left = vlcPlayer().time
            // Supply Boat runs 46m.
            backWithTheSaveHeld { Device.await("the time left") { listOf("S1 E3: Supply Boat", "45m left").all { it in shown() } } }

            playEpisode("3. Supply Boat")
            // resumed is read right after playEpisode has seen VLC playing again.
            val resumed = vlcPlayer().time
            // The position saved is the last tick, at most 250 ms before.
            assertTrue("started again at $resumed, left at $left", resumed >= left - 250)
            // After one Device.run the time must have grown by exactly the uptime that passed:
            // with resumed at 5 000 and 1 000 ms passing, 6 000, which neither a restart nor a
            // replay would give.
            val since = SystemClock.uptimeMillis()
            Device.run(1)
            assertEquals(resumed + SystemClock.uptimeMillis() - since, vlcPlayer().time)
            Device.back()
            Device.await("back from the player") { Device.top is MainActivity }
            forgetPositions(recent)
        } finally {
            // Timber's planted trees are global, so the throwing tree is removed even when the
            // test fails.
            Timber.uproot(replays)
        }
    }

    /** Taps the picture of the episode's row, then waits for VLC to play it. */
    private fun playEpisode(title: String) {
        // Matches the visible TextView with the episode title, then climbs parents until the row
        // that holds an art_image; the picture is what is tapped to play.
        var row: View = Device.top.window.decorView.all(TextView::class.java).first { it.text.toString() == title && it.isShown }
        while (row.findViewById<View>(R.id.art_image) == null) row = row.parent as View
        Device.tap(row.findViewById(R.id.art_image))
        // Playing means the player activity has replaced MainActivity on top and VLC reports
        // isPlaying.
        Device.await("VLC playing") { Device.top !is MainActivity && vlcPlayer().isPlaying }
    }

    /**
     * ViewModelProvider on the fragment in player_container gives that fragment's
     * VlcPlayerViewModel, whose vlcPlayerManager supplies the time and playing state the tests
     * read.
     */
    private fun vlcPlayer() = (Device.top as FragmentActivity).supportFragmentManager.findFragmentById(R.id.player_container)!!
        .let { ViewModelProvider(it)[VlcPlayerViewModel::class.java].vlcPlayerManager }

    /** Plays the player opened for 3 s of app time, then leaves it with Back as [backWithTheSaveHeld]; where it was left. */
    private fun playFor3Seconds(whileHeld: () -> Unit): Long {
        Device.await("the player") { Device.top !is MainActivity }
        Device.run(3)
        // The position is read while the player is still on top, before Back.
        val position = player().currentPosition
        backWithTheSaveHeld {
            Device.await("back from the player") { Device.top is MainActivity }
            whileHeld()
        }
        return position
    }

    /** Back from the player while the service holds the position's save, as on a slow network, until [whileHeld] ends. */
    private fun backWithTheSaveHeld(whileHeld: () -> Unit) {
        // The value is a pattern of the request paths to hold, here the history API; the finally
        // clears it even when whileHeld fails, so it is not left set for later tests.
        System.setProperty(ServiceStandIn.HOLD, "/api/history/.*")
        try {
            Device.back()
            whileHeld()
        } finally {
            System.clearProperty(ServiceStandIn.HOLD)
        }
    }

    /**
     * The ExoPlayer behind the fragment in player_container, reached through that fragment's
     * PlayerViewModel.
     */
    private fun player() = (Device.top as FragmentActivity).supportFragmentManager.findFragmentById(R.id.player_container)!!
        .let { ViewModelProvider(it)[PlayerViewModel::class.java].getPlayer() }

    /** Clears Recent, and with it the positions that the service keeps for the account, once the positions saved have reached it. */
    private fun forgetPositions(recent: AbsRecentViewModel<*>) {
        // Waiting for the IO count to reach zero keeps a save still under way from arriving after
        // the clear and bringing a recent item back.
        Device.await("the positions saved") { background.get() == 0 }
        viewModel<RecentViewModel>().clearAllRecent()
        // Each check asks the service for Recent again and runs one step; it passes only on a
        // loaded empty list, because null data compares false.
        Device.await("the position forgotten") { recent.getRecent(); Device.run(1); recent.resultLiveData.value?.data?.isEmpty() == true }
    }

    @Test
    fun aShowWithoutSeasonsPlaysNothingFromItsBanner() {
        logIn()
        Device.tap("Search")
        Device.await("search") { Device.top.findViewById<View>(R.id.search_edittext) != null }
        Device.tap(Device.top.findViewById(R.id.tvshows_button))
        Device.top.findViewById<EditText>(R.id.search_edittext).apply { setText("open water"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        var card: View? = null
        // The wait both finds the card and stores it: the first shown RecyclerView whose adapter
        // is a CardViewableGridAdapter, and the view of its first item once that is bound.
        Device.await("the show found") {
            card = Device.top.window.decorView.all(RecyclerView::class.java).firstOrNull { it.isShown && it.adapter is CardViewableGridAdapter<*> }
                ?.findViewHolderForAdapterPosition(0)?.itemView
            card != null
        }
        Device.tap(card!!)
        Device.await("its details") { "A sailing show announced before its first season." in shown() }
        // A finger on the banner, which a view that takes no clicks lets pass.
        val banner = Device.top.findViewById<View>(R.id.banner_layout)
        // A down and an up at (1, 1) make a tap delivered straight to the banner's touch handling;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        Device.run(1)
        // One step later MainActivity is still on top: the banner started no player for a show
        // without seasons.
        assertTrue(Device.top is MainActivity)
    }

    @Test
    fun aSeasonChosenAfterTheShowCameAgainListsItsEpisodesAsTheyAreNow() {
        logIn()
        val recent = viewModel<RecentTvShowViewModel>()
        try {
            open(R.id.section_button, "TV Shows")
            Device.await("show rows") { rows().firstOrNull() == ("Drama" to 2) }
            Device.tap(firstCard())
            Device.await("season 1") { "1. The Lamp" in shown() }
            // Winter, of season 2, is started elsewhere; back on the network the show comes again.
            viewModel<SaveHistoryTvShowEpisodeViewModel>().saveHistory(TvShow.Episode(id = "s1e4", progress = 600_000))
            Device.run(1)
            Device.disconnect()
            Device.connectWifi()
            Device.await("the show again") { "S2 E1: Winter" in shown() }
            Device.top.findViewById<Spinner>(R.id.spinner).setSelectedItem(1)
            Device.await("season 2") { "1. Winter" in shown() }
            // The row of "1. Winter" is found by climbing from its title to the first ancestor
            // holding a progress_bar.
            var row: View = Device.top.window.decorView.all(TextView::class.java).first { it.text.toString() == "1. Winter" && it.isShown }
            while (row.findViewById<View>(R.id.progress_bar) == null) row = row.parent as View
            // 10 of its 47 minutes.
            assertEquals(21, row.findViewById<ProgressBar>(R.id.progress_bar).progress)
        } finally {
            forgetPositions(recent)
        }
    }
}
