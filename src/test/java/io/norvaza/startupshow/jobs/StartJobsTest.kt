/*
 * Drives the app through Device calls (launch, type, tap, back, await) in Robolectric, with
 * ServiceStandIn started fresh and Wi-Fi connected before each test. Most tests log in through
 * logIn and wait for MainActivity with home. They then change what the last session stored in the
 * app's shared preferences and launch again to see how the start reacts. Every step that follows
 * an asynchronous screen change first waits for a condition through Device.await or shows, so the
 * next action never runs against a screen that is not there yet.
 */
package io.norvaza.startupshow.jobs

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.InstallErrorCode
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.LoginActivity
import io.norvaza.startupshow.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Locale
import java.util.TimeZone

/** Jobs 1, 2, 35, 37, 38 and 39: the start, the account login and what the main screen does on its own. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    /**
     * The Robolectric application, used for string resources, the shadow package manager and the
     * app's shared preferences.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each one starts with ServiceStandIn running and Wi-Fi connected;
     * the offline tests cut the connection themselves later.
     */
    @Before
    fun startTheService() {
        ServiceStandIn.start()
        Device.connectWifi()
    }

    /**
     * Types only once LoginActivity is on top, so the credentials never go to a screen that has
     * not appeared yet; each caller waits for the outcome on its own.
     */
    private fun logIn(login: String, password: String) {
        Device.launch()
        Device.await("the login screen") { Device.top is LoginActivity }
        Device.type(login, password)
    }

    /**
     * MainActivity on top is the sign that a login or a relaunch from the stored session got
     * through.
     */
    private fun home() = Device.await("home") { Device.top is MainActivity }

    /**
     * Matches by containment in Device.describe()'s text, so a shorter string such as "Action"
     * also matches a longer label that holds it.
     */
    private fun shows(text: String) = Device.await(text) { text in Device.describe() }

    /** What the last session left, as the app stores it. */
    private fun preferences() = app.getSharedPreferences("startupshow", Context.MODE_PRIVATE)

    /**
     * Nothing written through this editor counts until commit(), which each test calls before the
     * next launch reads the preferences.
     */
    private fun stored() = preferences().edit()

    @Test
    fun theStartAsksForTheLoginAndOnceLoggedInOpensHome() {
        logIn("demo", "demo2024")
        home()
        Device.launch()
        // The relaunch must reach home without passing the login: the check inside the wait throws
        // at once if LoginActivity is ever on top.
        Device.await("home") { check(Device.top !is LoginActivity); Device.top is MainActivity }
    }

    @Test
    fun theStartAppliesTheSavedTimeZoneAndLanguage() {
        // Stored before the first launch, so the start reads them. The expected raw offset is 5 *
        // 3,600,000 ms, five hours, and the language value is the quoted string "FRENCH".
        stored().putInt("TIME_ZONE_ID", 5).putString("LANGUAGE_ID", "\"FRENCH\"").commit()
        // The process-wide defaults are saved here and restored in finally, because the start
        // changes them for the whole JVM and later tests would otherwise run in a +5 h zone and in
        // French.
        val zone = TimeZone.getDefault()
        val locale = Locale.getDefault()
        try {
            Device.launch()
            Device.await("the login screen") { Device.top is LoginActivity }
            assertEquals(5 * 3_600_000, TimeZone.getDefault().rawOffset)
            assertEquals("fr", Device.top.resources.configuration.locales[0].language)
        } finally {
            TimeZone.setDefault(zone)
            Locale.setDefault(locale)
        }
    }

    @Test
    fun withTheOldDebugBuildInstalledTheStartOffersToRemoveItFirst() {
        // Registers an installed package with that name in the shadow package manager, which is
        // what makes the start offer its removal before the login.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "tv.startupshop.android.debug.phone" })
        Device.launch()
        shows(app.getString(R.string.remove_old_version))
        // Declining the removal still lets the start go on to the login screen.
        Device.tap(app.getString(R.string.no))
        Device.await("the login screen") { Device.top is LoginActivity }
    }

    @Test
    fun aLoginOpensHomeOnTheMovieSections() {
        logIn("demo", "demo2024")
        home()
        shows("Action")
    }

    @Test
    fun withoutItsBrandingTheStartLogsInAgainByItself() {
        logIn("demo", "demo2024")
        home()
        // Only BRANDING_ID goes; the rest of the stored session stays, and that is what the
        // relaunch logs in again with.
        stored().remove("BRANDING_ID").commit()
        Device.launch()
        home()
        // The branding is saved by a login only.
        assertTrue(preferences().contains("BRANDING_ID"))
    }

    @Test
    fun emptyFieldsAskForTheLogin() {
        // Both fields empty gives empty_credentials. After OK, an empty login with a password
        // gives empty_m3u, so the test checks that the two cases are told apart.
        logIn("", "")
        shows(app.getString(R.string.empty_credentials))
        Device.tap(app.getString(R.string.ok))
        Device.type("", "demo2024")
        shows(app.getString(R.string.empty_m3u))
    }

    @Test
    fun aWrongPasswordShowsTheServiceMessageOnTheLogin() {
        logIn("demo", "wrong")
        shows("Wrong login or password")
        // The service's text alone is not enough: the app must also have stayed on LoginActivity.
        assertTrue(Device.top is LoginActivity)
    }

    @Test
    fun aStoredLinkToAnUnknownHostShowsTheHostErrorAndOfflineTheNetworkError() {
        logIn("demo", "demo2024")
        home()
        // With the branding gone, the start logs in again with the stored link, here pointed at a
        // .example host that never resolves, so the start reports host_error.
        stored().remove("BRANDING_ID").putString("M3U_LINK_ID", "https://nowhere.example/api/list/demo/demo2024").commit()
        Device.launch()
        shows(app.getString(R.string.host_error))
        // Offline no name resolves at all: what is missing is the network.
        Device.disconnect()
        // The same stored link launched offline must give network_error instead of host_error.
        Device.launch()
        shows(app.getString(R.string.network_error))
    }

    @Test
    fun theMainScreenAsksThePlayStoreForAnUpdate() {
        logIn("demo", "demo2024")
        home()
        // This device has no Play Store: Play's update service answers so, and no update is offered.
        Device.await("the Play Store's answer") {
            // Searches Robolectric's captured log under that tag for an InstallException whose
            // code says the Play Store is missing.
            ShadowLog.getLogsForTag("CrashlyticsUtils").any { (it.throwable as? InstallException)?.errorCode == InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND }
        }
    }

    @Test
    fun aTrialEndingWithinADayWarnsToRenew() {
        logIn("trial", "trial2024")
        shows(app.getString(R.string.renew_subscription_title))
        Device.tap(app.getString(R.string.renew_button))
        // single() fails if Device.elsewhere holds no intent or more than one, so the renew button
        // must start exactly one, carrying that link.
        assertEquals("https://iptv.example/renew", Device.elsewhere.single().dataString)
    }

    @Test
    fun loggingOutInSettingsReturnsToTheLoginWithTheAccountFilledIn() {
        logIn("demo", "demo2024")
        home()
        // Settings opens from the more button; the logout button appearing is how the test knows
        // settings is showing.
        Device.tap(Device.top.findViewById(R.id.more_button))
        Device.await("settings") { Device.top.findViewById<View>(R.id.logout_button) != null }
        Device.tap(Device.top.findViewById(R.id.logout_button))
        Device.tap(app.getString(R.string.dialog_log_out_positive))
        Device.await("the login filled in") { Device.top.findViewById<EditText>(R.id.m3u_edit_text)?.text?.toString() == "demo" }
        // After logging out, a new launch must stop at the login, because the session no longer
        // logs in by itself.
        Device.launch()
        Device.await("the login screen") { Device.top is LoginActivity }
    }

    @Test
    fun backOnTheLoginAsksBeforeLeaving() {
        Device.launch()
        Device.await("the login screen") { Device.top is LoginActivity }
        Device.back()
        shows(app.getString(R.string.exit_dialog))
        Device.tap(app.getString(R.string.yes))
        // Yes in the exit dialog finishes the login activity, which isFinishing shows.
        assertTrue(Device.top.isFinishing)
    }

    @Test
    fun backOnTheMainScreenGoesBackThenAsksBeforeLeaving() {
        logIn("demo", "demo2024")
        home()
        Device.tap(Device.top.findViewById(R.id.more_button))
        Device.await("settings") { Device.top.findViewById<View>(R.id.logout_button) != null }
        Device.back()
        Device.await("home again") { Device.top.findViewById<View>(R.id.logout_button) == null }
        // The first back only leaves settings and must not bring up the exit dialog; only the
        // second back, on home, asks to leave.
        check(app.getString(R.string.exit_dialog) !in Device.describe())
        Device.back()
        shows(app.getString(R.string.exit_dialog))
    }

    @Test
    fun onATvTheMainScreenWarns() {
        // Declaring the leanback feature makes the device a TV, so the main screen shows its TV
        // warning after login.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        logIn("demo", "demo2024")
        shows(app.getString(R.string.dialog_tv_warning))
    }

    @Test
    fun homeOpenedOfflineFillsItselfOnceTheNetworkIsBack() {
        logIn("demo", "demo2024")
        home()
        // Relaunched offline, the start still reaches home from the stored session, but the
        // sections cannot load.
        Device.disconnect()
        Device.launch()
        home()
        Device.disconnect() // as the system tells a receiver at once
        // Device.run(2) lets pending work run, so any loading attempt made offline has had its
        // chance; the sections must still be missing until Wi-Fi returns and fills them.
        Device.run(2)
        check("Action" !in Device.describe())
        Device.connectWifi()
        shows("Action")
    }
}
