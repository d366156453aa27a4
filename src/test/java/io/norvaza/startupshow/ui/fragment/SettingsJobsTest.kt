/*
 * Robolectric tests that drive the Settings screen through the app's own UI. Before each test,
 * openSettings logs in, taps More and waits until a visible SettingsFragment is found. Each test
 * then changes a setting or taps a button there and checks the result on the screen that uses it:
 * home's section, a restart in another language, a movie's subtitles, Live TV's categories, the
 * login screen, or the speed test. The helpers shown and view look fragments up in MainActivity.
 * tapText and all find a label and tap the view that handles its click.
 */
package io.norvaza.startupshow.ui.fragment

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.enums.AppCategory
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.core.viewmodel.player.PlayerViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.data.enumes.AppLanguage
import io.norvaza.spinner.Spinner
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.LoginActivity
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.player.MoviePlayerActivity
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import io.norvaza.startupshow.ui.fragment.home.category.LiveTvFragment
import io.norvaza.startupshow.utils.objects.NavigationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The Settings jobs as the user runs them: logged in as demo, from the bottom bar's More button.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    @Before
    fun openSettings() {
        logIn()
        Device.tap(Device.top.findViewById(R.id.more_button))
        // The tests below depend on this wait: view() dereferences shown<SettingsFragment>() with
        // !!, so it throws whenever settings is not the visible screen.
        Device.await("settings") { shown<SettingsFragment>() != null }
    }

    @Test
    fun accountInfoShowsTheServiceRowsAndTheAppVersion() {
        Device.await("the account rows") { Device.describe().contains("Login: demo") }
        val rows = view<RecyclerView>(R.id.recycler_view)
        // Only the rows laid out as the list's children are read, in order. So texts[3] is the
        // fourth child and texts.last() is the last child laid out, not the adapter's last item.
        val texts = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }
        assertEquals("Connections: 2", texts[3])
        assertEquals("App version: 1.8.2", texts.last())
    }

    @Test
    fun theDefaultSectionChosenIsWhereHomeOpensAtTheNextStart() {
        // The spinner position is the enum's ordinal, so this test relies on the spinner listing
        // the sections in AppCategory's declaration order.
        view<Spinner>(R.id.app_category_spinner).setSelectedItem(AppCategory.LIVE_TV.ordinal)
        Device.run(1)
        Device.launch()
        Device.await("home on Live TV") { shown<LiveTvFragment>() != null }
        assertEquals("Live TV", shown<HomeFragment>()!!.requireView().findViewById<TextView>(R.id.section_button).text)
    }

    @Test
    fun aNewLanguageStartsTheAppAgainInIt() {
        // The settings activity is kept so that the condition below can use identity (!==) to tell
        // a recreated activity from this one.
        val settingsScreen = Device.top
        view<Spinner>(R.id.app_language_spinner).setSelectedItem(AppLanguage.FRENCH.ordinal)
        Device.await("the app started again in French") {
            // All three must hold: a different activity instance, a MainActivity, and "fr" as the
            // first locale of its configuration.
            Device.top !== settingsScreen && Device.top is MainActivity && Device.top.resources.configuration.locales[0].language == "fr"
        }
        // Each label must appear indented by two spaces and followed by a line break in
        // describe(), so a label found only inside a longer text does not count.
        Device.await("French texts") { listOf("Films", "Tous les genres", "Accueil", "Téléchargements").all { "  $it\n" in Device.describe() } }
        Device.back()
        Device.await("the exit question in French") { "Quitter l'application ?" in Device.describe() }
    }

    @Test
    fun aMovieStartsWithTheSubtitlesLanguageChosenAndWithoutWhileNoneIs() {
        // Settings opened and left alone store no language.
        assertEquals(0, subtitlesOfAMovie())
        Device.back()
        // Leaving the player must return to MainActivity with settings still shown, because the
        // next line reads the spinner through view().
        Device.await("settings again") { Device.top is MainActivity }
        // Position 2 is chosen here and 2 is expected back from the player, so the spinner
        // positions and the player's subtitle index are expected to match.
        view<Spinner>(R.id.subtitles_language_spinner).setSelectedItem(2)
        Device.run(1)
        assertEquals(2, subtitlesOfAMovie())
    }

    /** Plays m1, with English and German subtitles: the one it starts with (0: none). */
    private fun subtitlesOfAMovie(): Int {
        NavigationUtils.gotoMoviePlayer(Device.top, Movie(id = "m1"))
        Device.await("the player") { Device.top is MoviePlayerActivity }
        val screen = (Device.top as MoviePlayerActivity).supportFragmentManager.findFragmentById(R.id.player_container)!!
        // With the fragment as owner, ViewModelProvider returns the instance kept in that
        // fragment's ViewModelStore, and creates one on the first request.
        val player = ViewModelProvider(screen)[PlayerViewModel::class.java]
        // The index is read only after the list is exactly en, de, so a value from before the
        // subtitles loaded is not returned.
        Device.await("the subtitles") { player.getSubtitles() == listOf("en", "de") }
        return player.getSubtitlesIndex()
    }

    @Test
    fun liveTvShowsOnlyTheCategoriesLeftOn() {
        Device.tap(view(R.id.select_category_btn))
        Device.await("the categories dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog is kept by reference because the section dialog opened later replaces what
        // getLatestDialog returns.
        val dialog = ShadowDialog.getLatestDialog()
        Device.run(1)
        tapText(dialog.window!!.decorView, "News")
        // After the tap on News, the dialog's subtitle must read 2, and further down Live TV must
        // list only Sports and Kids.
        assertEquals("2", dialog.findViewById<TextView>(R.id.subtitle_text).text)
        Device.tap(dialog.findViewById(R.id.close_button))

        Device.tap(Device.top.findViewById(R.id.home_button))
        Device.await("home") { shown<HomeFragment>() != null }
        Device.tap(shown<HomeFragment>()!!.requireView().findViewById(R.id.section_button))
        Device.run(1)
        // The section dialog is searched through its window's decor view, since its rows are not
        // part of the activity's view tree.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "Live TV")
        Device.await("Live TV's categories") {
            shown<LiveTvFragment>()?.view?.findViewById<Spinner>(R.id.spinner)?.data == listOf("Sports", "Kids")
        }
    }

    @Test
    fun clearingTheCacheLogsOutToTheLoginFilledWithTheAccount() {
        Device.tap(view(R.id.cache_button))
        Device.await("login") { Device.top is LoginActivity }
        // The two login fields are read by id, in this order, and are expected to be refilled with
        // the account that was logged out.
        val fields = listOf(R.id.m3u_edit_text, R.id.epg_edit_text).map { Device.top.findViewById<EditText>(it).text.toString() }
        assertEquals(listOf("demo", "demo2024"), fields)
        // Started again, the app asks for the login: the session went with the cache.
        Device.launch()
        // Even after these extra steps the app must still be on LoginActivity, so nothing logs
        // back in on its own.
        Device.run(2)
        assertTrue(Device.top is LoginActivity)
    }

    @Test
    fun theSpeedTestShowsHowFastTheServiceHostSendsAndNeedsANetwork() {
        Device.tap(view(R.id.speedtest_button))
        Device.await("the speed") { shown<SpeedTestFragment>()?.view?.findViewById<TextView>(R.id.speed_text)?.text?.endsWith("Mbit/s") == true }

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Robolectric's ShadowConnectivityManager then reports no active network, and the second
        // start must show the no-connection message.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Device.tap(shown<SpeedTestFragment>()!!.requireView().findViewById(R.id.start_button))
        // The assertion's message is the whole describe() text, so a failure shows what was on
        // screen.
        assertTrue(Device.describe(), Device.describe().contains("No internet connection"))
    }

    /**
     * Looks only at MainActivity's top-level fragments and their direct child fragments, one level
     * deep. It returns the last visible fragment of type T, or null when the top screen is not a
     * MainActivity.
     */
    private inline fun <reified T : Fragment> shown(): T? =
        (Device.top as? MainActivity)?.supportFragmentManager?.let { manager ->
            (manager.fragments + manager.fragments.flatMap { it.childFragmentManager.fragments }).filterIsInstance<T>().lastOrNull { it.isVisible }
        }

    private fun <T : View> view(id: Int): T = shown<SettingsFragment>()!!.requireView().findViewById(id)

    /** Taps the row that shows [text], as a finger on it does. */
    private fun tapText(root: View, text: String) {
        // Only a TextView whose whole text matches and that is shown counts. first() throws when
        // none matches.
        var view: View = all(root).first { it is TextView && it.text.toString() == text && it.isShown }
        // Climbs to the nearest ancestor that has a click listener, because a row usually handles
        // the click rather than its label.
        while (!view.hasOnClickListeners()) view = view.parent as View
        Device.tap(view)
    }

    /**
     * Depth-first: each view group comes before all of its descendants.
     */
    private fun all(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf(root)

    @Test
    @Config(qualifiers = "fr")
    fun installedFromThePlayStoreTheLanguageListShowsTheSavedLanguageAmongTheDevicesOwn() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        // The French choice is stored before launch, so the spinner must show it selected without
        // anyone touching it.
        viewModel<SettingsViewModel>().appLanguage = AppLanguage.FRENCH
        Device.launch()
        Device.await("home") { Device.top is MainActivity }
        Device.tap(Device.top.findViewById(R.id.more_button))
        Device.await("settings") { shown<SettingsFragment>() != null }
        // This device speaks French only: the list is System and French.
        val spinner = view<Spinner>(R.id.app_language_spinner)
        // The whole list is the failure message, and getOrNull gives null instead of throwing if
        // the selected position is out of range.
        assertEquals(spinner.data.toString(), "Français", spinner.data.getOrNull(spinner.selectedItem))
        Device.run(1)
        // Showing the spinner must not overwrite the saved language, for example with System.
        assertEquals(AppLanguage.FRENCH, viewModel<SettingsViewModel>().appLanguage)
    }
}
