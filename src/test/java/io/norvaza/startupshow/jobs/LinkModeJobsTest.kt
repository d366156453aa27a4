/*
 * Drives link mode on the simulated device from Device. Each test starts ServiceStandIn and Wi-Fi,
 * launches the app and types a login whose password carries a ?type=m3u query. Checks read
 * Device.describe(), the text dump of the top activity, its fragments and visible texts, polled by
 * Device.await until a screen, channel or message shows. Tests then move through groups, the guide
 * and the player, or log out, and relaunch to see which screen the next start opens.
 */
package io.norvaza.startupshow.jobs

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import io.norvaza.core.viewmodel.media.MediaLiveTvViewModel
import io.norvaza.spinner.Spinner
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.LinkActivity
import io.norvaza.startupshow.ui.activity.LoginActivity
import io.norvaza.startupshow.ui.activity.player.LiveTvPlayerActivity
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 3 to 6: link mode, a playlist with its groups of channels and its guide. */
@RunWith(RobolectricTestRunner::class)
class LinkModeJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startTheService() {
        ServiceStandIn.start()
        Device.connectWifi()
    }

    /** A link with a query names no account: the login screen opens it as a playlist. */
    private fun openThePlaylist(password: String = "demo2024") {
        Device.launch()
        Device.await("the login screen") { Device.top is LoginActivity }
        // The query goes after the password in the second field; the first field holds the user
        // name.
        Device.type("demo", "$password?type=m3u")
    }

    /**
     * A substring test on the whole dump, so the text may be anywhere on the screen or on a
     * dialog.
     */
    private fun shows(text: String) = Device.await(text) { text in Device.describe() }

    /** The channel plays, with no dialog over it, and gets its programmes from the playlist's own guide. */
    private fun plays(channel: String) {
        Device.await("$channel playing") { Device.top is LiveTvPlayerActivity && channel in Device.describe() }
        // The cast to AbsFragment reaches its appViewModelFactory, so the provider returns the
        // MediaLiveTvViewModel the player fragment holds.
        val player = (Device.top as LiveTvPlayerActivity).supportFragmentManager.findFragmentById(R.id.player_container) as AbsFragment
        val guide = ViewModelProvider(player, player.appViewModelFactory)[MediaLiveTvViewModel::class.java].channelLiveData
        // singleOrNull: the guide must hold exactly one channel, the one playing, and it must have
        // at least one programme.
        Device.await("$channel's guide") { guide.value?.data?.singleOrNull()?.let { it.title == channel && it.programs.isNotEmpty() } == true }
        // A dialog over the player fails the test, with the dump as the message.
        assertFalse(Device.describe(), "+ dialog" in Device.describe())
    }

    @Test
    fun aPlaylistLinkOpensLinkModeOnItsGroupsAndTheNextStartToo() {
        openThePlaylist()
        Device.await("link mode") { Device.top is LinkActivity }
        shows("Coast News")
        Device.launch()
        // check() fails at once, instead of timing out, if the relaunch ever shows the login
        // screen.
        Device.await("link mode") { check(Device.top !is LoginActivity); Device.top is LinkActivity }
    }

    @Test
    fun aPlaylistTheServiceRefusesShowsItsMessage() {
        openThePlaylist(password = "wrong")
        shows("Wrong login or password")
        // A refused playlist leaves the user on the login screen.
        assertTrue(Device.top is LoginActivity)
    }

    @Test
    fun anEmptyPlaylistShowsNoGroupsAndNoGuide() {
        Device.launch()
        Device.await("the login screen") { Device.top is LoginActivity }
        Device.type("empty", "empty2024?type=m3u")
        Device.await("link mode") { Device.top is LinkActivity }
        // An empty playlist gives nothing to wait for, so two seconds of app time pass before
        // checking that nothing is listed.
        Device.run(2)
        assertFalse(Device.top.findViewById<View>(R.id.not_empty_layout).isShown)
        Device.tap(Device.top.findViewById(R.id.section_button))
        Device.tap(app.getString(R.string.tv_guide))
        val guide = Device.top.findViewById<View>(R.id.table_recycler_view)
        // The table turning visible marks the guide's answer, even with nothing to show.
        Device.await("the guide's answer") { guide.visibility == View.VISIBLE }
        assertFalse(Device.top.findViewById<View>(R.id.not_empty_layout).isShown)
    }

    @Test
    fun aChannelOfAGroupPlays() {
        openThePlaylist()
        Device.await("link mode") { Device.top is LinkActivity }
        val groups = Device.top.findViewById<Spinner>(R.id.spinner)
        // The groups must appear in this order, so index 1 below is Sports.
        Device.await("the groups") { groups.data == listOf("News", "Sports", "Kids") }
        groups.setSelectedItem(1)
        shows("Goal TV")
        Device.tap("Court Side")
        // Court Side must play with its own guide and no dialog.
        plays("Court Side")
    }

    @Test
    fun aProgrammeOfTheGuidePlaysItsChannel() {
        openThePlaylist()
        Device.await("link mode") { Device.top is LinkActivity }
        Device.tap(Device.top.findViewById(R.id.section_button))
        Device.tap(app.getString(R.string.tv_guide))
        val onAir = listOf("World Tonight", "World Today")
        // Either programme may be on air; the newline added to the dump lets a last line match
        // too, and the "  text\n" form matches whole lines only, as with "  World Tonight\n".
        Device.await("the guide") { onAir.any { "  $it\n" in Device.describe() + "\n" } }
        Device.tap(onAir.first { "  $it\n" in Device.describe() + "\n" })
        val programme = Device.top.findViewById<View>(R.id.tv_guide_metadata)
        Device.await("the programme's details") { programme.isShown && "World 24" in Device.describe() }
        Device.tap(programme.findViewById(R.id.parent_layout))
        plays("World 24")
        // The player's subtitle must be the programme that was tapped.
        assertTrue(Device.describe(), Device.top.findViewById<TextView>(R.id.subtitle_text).text.toString() in onAir)
    }

    @Test
    fun loggingOutOfLinkModeReturnsToTheLogin() {
        openThePlaylist()
        Device.await("link mode") { Device.top is LinkActivity }
        // Logout must lead back to the login screen.
        Device.tap(Device.top.findViewById(R.id.logout_button))
        Device.await("the login screen") { Device.top is LoginActivity }
        Device.launch()
        // The next start must open the login again, not link mode.
        Device.await("the login screen") { Device.top is LoginActivity }
    }
}
