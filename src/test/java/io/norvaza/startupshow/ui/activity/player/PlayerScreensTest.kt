/*
 * Opens each player activity from the exact intent a NavigationUtils call starts, then checks it
 * through the player fragment's views and view models in Robolectric. The @Before step gets an
 * AppViewModelFactory by injecting a CastVideoPlayerFragment and logs in with it. Every later
 * viewModel, details and fragmentViewModel call uses that one factory. details loads an item the
 * way a details screen does and waits for it. That load gives the screen its input, and the same
 * load reads back the positions and subtitle choices the player saved. All waiting goes through
 * await, which moves the main looper's clock forward and also sleeps, so that player threads can
 * report back.
 */
package io.norvaza.startupshow.ui.activity.player

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaMetadata
import io.norvaza.core.datasource.repository.UserRepository.LoginState
import io.norvaza.core.di.viewmodel.AppViewModelFactory
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.viewmodel.LoginViewModel
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.core.viewmodel.details.AbsDetailsViewModel
import io.norvaza.core.viewmodel.details.DetailsLiveTvViewModel
import io.norvaza.core.viewmodel.details.DetailsMovieViewModel
import io.norvaza.core.viewmodel.details.DetailsSportEventViewModel
import io.norvaza.core.viewmodel.details.DetailsTvShowViewModel
import io.norvaza.core.viewmodel.media.MediaLiveTvViewModel
import io.norvaza.core.viewmodel.player.PlayerViewModel
import io.norvaza.core.viewmodel.player.VlcPlayerViewModel
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.data.entity.TvShow
import io.norvaza.data.enumes.PlayerType
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.player.MovieExoPlayerService
import io.norvaza.startupshow.background.player.TvShowExoPlayerService
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.fragment.player.CastVideoPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.exo.AbsVideoPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.exo.LiveTvVideoPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.vlc.LiveTvVlcPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.vlc.SportEventVlcPlayerFragment
import io.norvaza.startupshow.utils.objects.NavigationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The playback jobs on the app's own player screens, logged in to the service stand-in: each
 * screen is opened with the intent NavigationUtils starts, with the item the details screen gets.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in logIn before every test. The test's own view models and the ones looked up in a
     * screen's fragment both come from this factory.
     */
    private lateinit var factory: AppViewModelFactory

    @Before
    fun logIn() {
        // On Wi-Fi: a player error is not taken for a lost connection, and no mobile data warning shows.
        Device.connectWifi()
        ServiceStandIn.start()
        // The fragment is only injected so its appViewModelFactory can be read; it is never
        // attached to an activity.
        factory = CastVideoPlayerFragment().also { AppInjector.appComponent.inject(it) }.appViewModelFactory
        // As the login screen logs in with the link https://iptv.example/api/list/trial/trial2024: an
        // account of its own, as the stand-in keeps the positions saved here for the run.
        val login = viewModel<LoginViewModel>()
        login.saveService(ServiceStandIn.SERVICE_HOST)
        login.login(Credentials("trial", "trial2024"), true)
        // The login screen's order is kept: service first, then credentials, then a wait for
        // SUCCESS before LOGGED_SERVICE is set, so the player screens find a logged-in session.
        await("login") { login.loginLiveData.value?.state == State.SUCCESS }
        login.setLoginState(LoginState.LOGGED_SERVICE)
    }

    @Test
    fun aMovieShowsItsTitlePlaysThePlayApiLinkAndSavesThePositionOnPause() {
        val movie = details<DetailsMovieViewModel, _>("m1")
        val screen = open<MoviePlayerActivity> { NavigationUtils.gotoMoviePlayer(it, movie) }
        assertEquals("Harbour Lights", screen.text(R.id.title_text))
        // Resolved from the player fragment's own store, so this is the player the screen is
        // driving, not a new one.
        val player = screen.fragmentViewModel<PlayerViewModel>().getPlayer()
        // The first media the player gets is the Play API's link, not an empty one.
        await("the movie prepared") { player.currentMediaItem != null }
        assertEquals("https://iptv.example/media/movie.mp4", player.currentMediaItem?.playbackProperties?.uri.toString())
        await("the movie ready") { player.playbackState == Player.STATE_READY }

        // The player's thread tells the screen of the second played a moment later, on its own.
        await("a second played") { player.currentPosition >= 1000 }
        // Pausing the activity is what makes the screen save the position.
        screen.pause()
        // Read once paused; an update of the player's thread that comes late may still move it a little.
        val position = player.currentPosition
        assertTrue(position > 0)
        // The progress is read back through a new details load and must be within 500 ms of the
        // paused position. For example, a pause at 1,200 ms passes with any saved value from 701
        // to 1,699.
        await("the position saved") { details<DetailsMovieViewModel, _>("m1").progress.let { it > 0 && Math.abs(it - position) < 500 } }
    }

    @Test
    fun aSportEventPlaysWithoutSubtitlesAndSavesThePositionOnPause() {
        // Not the sleep timer's event: its screen saves a position of its own.
        val screen = open<SportEventPlayerActivity> { NavigationUtils.gotoSportEventPlayer(it, details<DetailsSportEventViewModel, _>("e2")) }
        assertEquals("Harbour City - Old Town", screen.text(R.id.title_text))
        val player = screen.fragmentViewModel<PlayerViewModel>().getPlayer()
        await("the event ready") { player.playbackState == Player.STATE_READY }
        // INVISIBLE rather than GONE: the event has no subtitles, so the button is hidden but
        // still takes up its place in the layout.
        assertEquals(View.INVISIBLE, screen.view(R.id.subtitles_icon_text).visibility)

        // The player's thread tells the screen of the second played a moment later, on its own.
        await("a second played") { player.currentPosition >= 1000 }
        screen.pause()
        val position = player.currentPosition
        await("the position saved") { details<DetailsSportEventViewModel, _>("e2").progress.let { it > 0 && Math.abs(it - position) < 500 } }
    }

    @Test
    fun theControlsLockResizePauseAndSeek() {
        val screen = open<MoviePlayerActivity> { NavigationUtils.gotoMoviePlayer(it, details<DetailsMovieViewModel, _>("m2")) }
        val player = screen.fragmentViewModel<PlayerViewModel>().getPlayer()
        await("the movie ready") { player.playbackState == Player.STATE_READY }

        // The first click locks, shows the toast and hides forward_image; the second click unlocks
        // and shows it again, so the button toggles.
        screen.view(R.id.lock_button).performClick()
        assertEquals("Screen locked", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, screen.view(R.id.forward_image).visibility)
        screen.view(R.id.lock_button).performClick()
        assertEquals(View.VISIBLE, screen.view(R.id.forward_image).visibility)

        // Each click moves the resize mode on: from the screen's starting mode, one click gives
        // ZOOM and the next gives FILL.
        screen.view(R.id.resize_btn).performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, (screen.view(R.id.video_view) as PlayerView).resizeMode)
        screen.view(R.id.resize_btn).performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, (screen.view(R.id.video_view) as PlayerView).resizeMode)

        // Pausing first keeps the position still, so the exact end and start positions can be
        // compared after the seeks.
        screen.view(R.id.play_img).performClick()
        assertFalse(player.playWhenReady)
        // The 4 s file: forward 10 s goes to its end, rewind 10 s back to its start.
        screen.press(R.id.forward_image)
        assertEquals(player.duration, player.currentPosition)
        screen.press(R.id.rewind_image)
        assertEquals(0L, player.currentPosition)
    }

    @Test
    fun castingHandsOnTheMovieLinkWithItsTitleAndSubtitles() {
        val screen = open<MoviePlayerActivity> { NavigationUtils.gotoMoviePlayer(it, details<DetailsMovieViewModel, _>("m1")) }
        await("the subtitles button") { screen.view(R.id.subtitles_icon_text).visibility == View.VISIBLE }

        // castData is read straight off the exo fragment; the !! turn a missing cast item into a
        // test failure.
        val media = (screen.fragment() as AbsVideoPlayerFragment).castData!!.media!!
        assertEquals("https://iptv.example/media/movie.mp4", media.contentId)
        assertEquals("Harbour Lights", media.metadata!!.getString(MediaMetadata.KEY_TITLE))
        // The subtitle tracks are handed on with ids 100 and 101, in the order en, de.
        assertEquals(listOf(100L to "en", 101L to "de"), media.mediaTracks!!.map { it.id to it.language })
    }

    @Test
    fun theNextEpisodeButtonPlaysTheNextEpisode() {
        val show = details<DetailsTvShowViewModel, TvShow>("s1")
        val screen = open<TvShowPlayerActivity> { NavigationUtils.gotoTvShowPlayer(it, show, TvShow.Coordinates(0, 0)) }
        // Coordinates(0, 0) gives the episode titled S1 E1, which the title checks.
        assertEquals("Lighthouse Keepers S1 E1", screen.text(R.id.title_text))
        val player = screen.fragmentViewModel<PlayerViewModel>().getPlayer()
        await("the first episode ready") { player.playbackState == Player.STATE_READY }

        screen.view(R.id.next_episode_icon_text).performClick()
        // Both must hold at once, because the title alone could change before the next episode is
        // ready to play.
        await("the second episode ready") {
            screen.text(R.id.title_text) == "Lighthouse Keepers S1 E2" && player.playbackState == Player.STATE_READY
        }
        assertEquals("Fog", screen.text(R.id.subtitle_text))
    }

    @Test
    fun theSubtitlesChosenShowAndAreKeptForTheMovie() {
        val screen = open<MoviePlayerActivity> { NavigationUtils.gotoMoviePlayer(it, details<DetailsMovieViewModel, _>("m1")) }
        val playerViewModel = screen.fragmentViewModel<PlayerViewModel>()
        await("the subtitles button") { screen.view(R.id.subtitles_icon_text).visibility == View.VISIBLE }

        screen.view(R.id.subtitles_icon_text).performClick()
        // Position 2 ends up as "de": getSubtitles lists only en and de, while the saved choice is
        // de at index 2, so the dialog has one entry ahead of the languages.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 2, 2)
        assertEquals(listOf("en", "de"), playerViewModel.getSubtitles())
        assertEquals(2, playerViewModel.getSubtitlesIndex())
        await("the choice kept") { details<DetailsMovieViewModel, _>("m1").defaultSubtitles?.name == "de" }
    }

    @Test
    fun subtitlesChosenOnASingleEpisodeLeaveTheStoredShowWhole() {
        // Only this one episode, taken out of the show with episodeAt, goes to the player.
        val episode = details<DetailsTvShowViewModel, TvShow>("s1").episodeAt(TvShow.Coordinates(1, 0))!!
        val screen = open<TvShowPlayerActivity> { NavigationUtils.gotoTvShowPlayer(it, episode) }
        await("the subtitles button") { screen.view(R.id.subtitles_icon_text).visibility == View.VISIBLE }

        screen.view(R.id.subtitles_icon_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        await("the choice kept in the whole show") {
            // The show is read back with fetch = false passed to update. It must still have both
            // seasons, which shows that saving the episode's choice did not replace the show with
            // that one episode.
            details<DetailsTvShowViewModel, TvShow>("s1", fetch = false).let {
                it.seasons.size == 2 && it.episodeAt(TvShow.Coordinates(1, 0))?.defaultSubtitles?.name == "de"
            }
        }
    }

    @Test
    fun aLiveChannelZapsAndGoesOnInVlcWhenExoPlayerCantDecodeIt() {
        // ExoPlayer is forced for live TV, so the switch to VLC happens only because decoding
        // fails.
        viewModel<SettingsViewModel>().liveTvPlayerType = PlayerType.EXO
        val channels = listOf("c1", "c2").map { details<DetailsLiveTvViewModel, _>(it) }
        // Index 0 opens Coast News, the first in the list; next moves on to World 24 at index 1.
        val screen = open<LiveTvPlayerActivity> { NavigationUtils.gotoLiveTvPlayer(it, LiveTvPlayObject(channels, 0)) }
        assertEquals("Coast News", screen.text(R.id.title_text))

        screen.view(R.id.next).performClick()
        // No video decoder is there here: once ready, the channel goes on in VLC.
        await("World 24 in VLC") { screen.fragment() is LiveTvVlcPlayerFragment && screen.text(R.id.title_text) == "World 24" }
        await("VLC playing") { screen.fragmentViewModel<VlcPlayerViewModel>().vlcPlayerManager.isPlaying }
    }

    @Test
    fun vlcPlaysTheLiveChannelsAndZaps() {
        // No player type is set here, and the screen is expected to open live TV in VLC.
        val channels = listOf("c1", "c2", "c3").map { details<DetailsLiveTvViewModel, _>(it) }
        // Index 1 opens World 24 in the middle of three. Previous then goes to Coast News, the
        // first, where the previous button hides because no channel comes before it.
        val screen = open<LiveTvPlayerActivity> { NavigationUtils.gotoLiveTvPlayer(it, LiveTvPlayObject(channels, 1)) }
        assertTrue(screen.fragment() is LiveTvVlcPlayerFragment)
        assertEquals("World 24", screen.text(R.id.title_text))
        val vlc = screen.fragmentViewModel<VlcPlayerViewModel>().vlcPlayerManager
        await("World 24 playing") { vlc.isPlaying && screen.view(R.id.loader).visibility == View.GONE }

        screen.view(R.id.previous).performClick()
        await("Coast News playing") { screen.text(R.id.title_text) == "Coast News" && vlc.isPlaying }
        assertEquals(View.INVISIBLE, screen.view(R.id.previous).visibility)
    }

    @Test
    fun theSleepTimerClosesThePlayerWhenItEnds() {
        // VLC for on-demand playback makes the sport event open in SportEventVlcPlayerFragment.
        viewModel<SettingsViewModel>().vodPlayerType = PlayerType.VLC
        val sportEvent = details<DetailsSportEventViewModel, _>("e1")
        val screen = open<SportEventPlayerActivity> { NavigationUtils.gotoSportEventPlayer(it, sportEvent) }
        assertTrue(screen.fragment() is SportEventVlcPlayerFragment)

        screen.view(R.id.sleep_timer_icon_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Position 1 in the timer dialog is the choice that makes the button read "15 min".
        await("15 minutes left") { screen.view(R.id.sleep_timer_icon_text).findViewById<TextView>(R.id.button_text).text == "15 min" }

        // Sixteen minutes on the main looper's clock is past the 15 chosen, so the timer has run
        // out and finished the activity.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MINUTES)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun leftForAnotherAppTheEpisodeGoesOnInTheServiceWithItsNotification() {
        val show = details<DetailsTvShowViewModel, TvShow>("s1")
        val screen = open<TvShowPlayerActivity> { NavigationUtils.gotoTvShowPlayer(it, show, TvShow.Coordinates(0, 1)) }
        val player = screen.fragmentViewModel<PlayerViewModel>().getPlayer()
        await("the episode ready") { player.playbackState == Player.STATE_READY }

        // Pausing and stopping the screen while the episode plays starts TvShowExoPlayerService.
        // Robolectric only records that start, so the test builds the service itself from the same
        // intent.
        screen.pause().stop()
        val start = shadowOf(app).nextStartedService
        assertEquals(TvShowExoPlayerService::class.java.name, start.component?.className)
        // startCommand(0, 1) passes flags 0 and start id 1; the command from the notification
        // below uses id 2.
        val service = Robolectric.buildService(TvShowExoPlayerService::class.java, start).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        await("the notification") { notifications.allNotifications.any { it.title() == "Lighthouse Keepers" } }
        val notification = notifications.allNotifications.first { it.title() == "Lighthouse Keepers" }
        assertEquals("Fog", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The notification's next button: the service goes on with the next episode.
        val next = notification.actions.first { it.title == "Next" }
        // The shadow of the Next action's PendingIntent keeps the intent it wraps. Delivering that
        // intent as a new command does what a tap on the action would.
        service.withIntent(shadowOf(next.actionIntent).savedIntent).startCommand(0, 2)
        await("the next episode in the notification") {
            notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "Supply Boat" }
        }
        // Back on the player screen, the service stops and what it handed on goes.
        service.destroy()
    }

    @Test
    fun aRunningSleepTimerStaysInSightOnTheLockedScreen() {
        val screen = open<MoviePlayerActivity> { NavigationUtils.gotoMoviePlayer(it, details<DetailsMovieViewModel, _>("m2")) }
        await("the movie ready") { screen.fragmentViewModel<PlayerViewModel>().getPlayer().playbackState == Player.STATE_READY }
        screen.view(R.id.sleep_timer_icon_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)

        screen.view(R.id.lock_button).performClick()
        // Unlike the play controls, the timer button stays VISIBLE on the locked screen while a
        // timer runs.
        assertEquals(View.VISIBLE, screen.view(R.id.sleep_timer_icon_text).visibility)
    }

    @Test
    fun inVlcTheLockHidesThePlayControls() {
        viewModel<SettingsViewModel>().vodPlayerType = PlayerType.VLC
        val screen = open<SportEventPlayerActivity> { NavigationUtils.gotoSportEventPlayer(it, details<DetailsSportEventViewModel, _>("e1")) }
        await("the controls") { screen.view(R.id.play_img).visibility == View.VISIBLE }

        // Here the lock is pressed with touch events instead of performClick. Play, rewind and
        // forward must then all be INVISIBLE.
        screen.press(R.id.lock_button)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), listOf(R.id.play_img, R.id.rewind_image, R.id.forward_image).map { screen.view(it).visibility })
    }

    @Test
    fun theServiceWarnsInTheSleepTimersLastMinuteAndStopsNothingOnceTheScreenIsBack() {
        val screen = open<MoviePlayerActivity> { NavigationUtils.gotoMoviePlayer(it, details<DetailsMovieViewModel, _>("m2")) }
        await("the movie ready") { screen.fragmentViewModel<PlayerViewModel>().getPlayer().playbackState == Player.STATE_READY }
        screen.view(R.id.sleep_timer_icon_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)

        // Left for another app with 15 minutes to go: the service has warned by the last half minute.
        screen.pause().stop()
        // Built from the intent that stopping the screen started, as for the episode service
        // above.
        val service = Robolectric.buildService(MovieExoPlayerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // 870 s is 30 s short of the 900 s chosen, so the last-minute warning must already have
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(870, TimeUnit.SECONDS)
        assertTrue(ShadowToast.showedToast("Playback will stop in one minute."))

        // Back on the screen, which stops the service, the user turns the timer off in its warning:
        // the screen stays.
        service.destroy()
        screen.start().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Two more minutes go well past the timer's first end at 900 s. The activity must not be
        // finishing, which shows the timer was really turned off.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES)
        assertFalse(screen.get().isFinishing)
    }

    @Test
    fun aLiveChannelWhoseGuideHasAProgrammeWithoutAnEndPlaysInExoPlayer() {
        viewModel<SettingsViewModel>().liveTvPlayerType = PlayerType.EXO
        val channel = details<DetailsLiveTvViewModel, _>("c5")
        // The stream waits, so the guide comes while ExoPlayer still has the screen.
        System.setProperty(ServiceStandIn.HOLD, "/live/.*")
        try {
            val screen = open<LiveTvPlayerActivity> { NavigationUtils.gotoLiveTvPlayer(it, LiveTvPlayObject(listOf(channel), 0)) }
            await("the guide") { screen.fragmentViewModel<MediaLiveTvViewModel>().channelLiveData.value?.state == State.SUCCESS }
            // The programme on air, shown under the title, is still the channel's current one.
            assertEquals(screen.text(R.id.subtitle_text), (screen.fragment() as LiveTvVideoPlayerFragment).currentLiveTv?.now?.title)
        } finally {
            System.clearProperty(ServiceStandIn.HOLD)
        }
    }

    /**
     * The notification's title from its extras, or null when it has none.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /**
     * Asks the factory directly, with no ViewModelStore, so nothing made here is shared with a
     * screen's store.
     */
    private inline fun <reified T : ViewModel> viewModel(): T = factory.create(T::class.java)

    private inline fun <reified V : AbsDetailsViewModel<T>, T : Identifiable> details(id: String, fetch: Boolean = true): T {
        val details = viewModel<V>()
        // The details screens' own load: update, then wait for SUCCESS and return its data. The !!
        // fail the test if SUCCESS came without data.
        details.update(id, fetch)
        await("details of $id") { details.itemLiveData.value?.state == State.SUCCESS }
        return details.itemLiveData.value!!.data!!
    }

    /**
     * The player screen that navigation started from another screen.
     */
    private inline fun <reified A : AbsPlayerActivity> open(navigate: (Activity) -> Unit): ActivityController<A> {
        // A plain activity is set up only to navigate from; its shadow records the started intent
        // instead of launching anything.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        navigate(from)
        val intent: Intent = shadowOf(from).nextStartedActivity
        // Checks that navigation aimed at the expected class before that activity is built from
        // the same intent, extras included.
        assertEquals(A::class.java.name, intent.component?.className)
        // setup() runs create, start, postCreate, resume and visible, so the screen returned is
        // already resumed.
        return Robolectric.buildActivity(A::class.java, intent).setup()
    }

    /**
     * The fragment in player_container. It is null before one is added and can be replaced, as
     * when live TV moves from ExoPlayer to VLC, so every call looks it up again.
     */
    private fun ActivityController<*>.fragment(): Fragment? =
        (get() as AbsPlayerActivity).supportFragmentManager.findFragmentById(R.id.player_container)

    /**
     * Keyed by the current fragment's store, so it finds the view model that fragment made with
     * the same factory.
     */
    private inline fun <reified T : ViewModel> ActivityController<*>.fragmentViewModel(): T =
        ViewModelProvider(fragment()!!, factory)[T::class.java]

    /**
     * Looks views up in the player fragment's view, not the activity's; requireView fails if the
     * fragment has no view.
     */
    private fun ActivityController<*>.view(id: Int): View = fragment()!!.requireView().findViewById(id)

    private fun ActivityController<*>.text(id: Int) = (view(id) as TextView).text.toString()

    /** A finger's short press on a button that repeats while held. */
    private fun ActivityController<*>.press(id: Int) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        // DOWN and UP both use down time 0 and event time 0 at point 0,0, so the press lasts no
        // time and ends before any repeat can start.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0))
    }

    private fun await(what: String, condition: () -> Boolean) {
        // Checks first, then moves the main looper's clock by 50 ms and sleeps 10 ms of real time
        // so player and network threads can post. The 3,000 rounds allow up to 150 s of looper
        // time, and at least 30 s of wall time, before the AssertionError.
        repeat(3_000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
