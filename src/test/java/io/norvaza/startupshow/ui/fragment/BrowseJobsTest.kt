/*
 * Robolectric tests that use the app as a user would, through Home and its sections and
 * subsections, the TV guide, search, voice search and the offline state. The top-level helpers are
 * shared with the other test classes in this package. logIn starts the service and reaches
 * MainActivity, and open picks an entry from a section or subsection dropdown. section, list, rows
 * and firstCard read the views of the Home fragment currently showing. Every test logs in through
 * logIn, directly or via openSearch, then alternates actions with Device.await conditions on
 * shown() texts or on view and fragment state.
 */
package io.norvaza.startupshow.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.spinner.Spinner
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.player.LiveTvPlayerActivity
import io.norvaza.startupshow.ui.fragment.SettingsFragment
import io.norvaza.startupshow.ui.fragment.home.grid.MovieGridFragment
import io.norvaza.startupshow.ui.fragment.home.grid.TvShowGridFragment
import io.norvaza.startupshow.ui.fragment.home.section.MoviesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

/** Logs in as demo on the login screen, as the user does, and waits for Home. */
fun logIn(): MainActivity {
    // The service is started and Wi-Fi connected before Device.launch, so both are in place when
    // the app first runs.
    ServiceStandIn.start()
    Device.connectWifi()
    Device.launch()
    Device.run(2)
    Device.type("demo", "demo2024")
    // Home counts as reached once the top activity is a MainActivity; the cast on the next line
    // relies on this condition having held.
    Device.await("home") { Device.top is MainActivity }
    return Device.top as MainActivity
}

/** The Home section showing. */
fun section(): Fragment? = (Device.top as MainActivity).supportFragmentManager.findFragmentById(R.id.home_fragment)
    ?.childFragmentManager?.findFragmentById(R.id.home_fragment_container)

/** Picks a Home section (or subsection) from its dropdown. */
fun open(button: Int, label: String) {
    Device.tap(Device.top.findViewById<View>(button))
    // The entry is tapped by its text, so this wait makes sure the dropdown has opened and lists
    // that label first.
    Device.await("$label in the dropdown") { label in shown() }
    Device.tap(label)
}

/**
 * Collects the views of the given class in this view's tree, depth first, with children before
 * their parent. For a Home list holding row lists A and B the result is [A, B, list], so rows()
 * filters out list() and firstCard() takes index 0 as the first row's list, not the outer one.
 */
fun <T : View> View.all(type: Class<T>): List<T> =
    if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } + listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))
    else listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))

/** The texts shown, on the screen and a dialog over it. */
fun shown(): List<String> = Device.describe().lines().drop(1).map { it.trim() }

/** One of the app's view models, as MainActivity has it. */
inline fun <reified T : ViewModel> viewModel(): T = (Device.top as MainActivity).let { ViewModelProvider(it, it.appViewModelFactory)[T::class.java] }

/** The list of the section showing, and its rows as the user sees them: the row's title and card count. */
fun list(): RecyclerView = section()!!.requireView().findViewById(R.id.recycler_view)

/**
 * Each row is a nested RecyclerView other than the section's own list. Its title is the TextView
 * with id title under the nested list's parent, and its count is the row adapter's item count, for
 * example "Action" to 3. Only rows laid out as children of the list are found.
 */
fun rows(): List<Pair<String, Int>> = list().all(RecyclerView::class.java).filter { it != list() }.map {
    (it.parent as View).findViewById<TextView>(R.id.title).text.toString() to it.adapter!!.itemCount
}

/** The first card of the section's first row. */
fun firstCard(): View = list().all(RecyclerView::class.java)[0].findViewHolderForAdapterPosition(0)!!.itemView

/**
 * The genres, counts and texts asserted below are the data these tests expect from the service
 * that logIn starts.
 */
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {

    @Test
    fun movieHomeShowsARowOfCardsPerGenre() {
        logIn()
        // take(2) checks only the first two rows in order, so further genre rows do not fail the
        // test; the fragment check keeps the wait from passing on another section's rows.
        Device.await("movie rows") { section() is MoviesFragment && rows().take(2) == listOf("Action" to 3, "Comedy" to 2) }
    }

    @Test
    fun tvShowHomeShowsARowOfCardsPerGenre() {
        logIn()
        open(R.id.section_button, "TV Shows")
        // Unlike the movie test, the whole list of rows must match, so a third TV genre row would
        // fail it.
        Device.await("show rows") { rows() == listOf("Drama" to 2, "Kids" to 1) }
    }

    @Test
    fun aGenreShowsItsGridAndAllGenresTheRowsAgain() {
        logIn()
        Device.await("movie rows") { rows().isNotEmpty() }
        open(R.id.subsection_button, "Comedy")
        // A genre's grid holds as many items as its row showed cards: Comedy had 2 in the movie
        // rows, and Kids below has 1.
        Device.await("comedy grid") { section() is MovieGridFragment && list().adapter?.itemCount == 2 }
        open(R.id.subsection_button, "All genres")
        // Picking All genres brings back MoviesFragment with its rows in place of the grid.
        Device.await("movie rows") { section() is MoviesFragment && rows().isNotEmpty() }
        open(R.id.section_button, "TV Shows")
        Device.await("show rows") { rows().isNotEmpty() }
        open(R.id.subsection_button, "Kids")
        Device.await("kids grid") { section() is TvShowGridFragment && list().adapter?.itemCount == 1 }
    }

    @Test
    fun sportEventsShowByCategory() {
        logIn()
        open(R.id.section_button, "Sports")
        Device.await("all sports") { "Coast Open: Final" in shown() && "North United - Harbour City" in shown() }
        // Index 2 of the category spinner is expected to be tennis: afterwards the tennis final
        // must still show and the football match must be gone.
        section()!!.requireView().findViewById<Spinner>(R.id.spinner).setSelectedItem(2)
        Device.await("tennis") { "Coast Open: Final" in shown() && "North United - Harbour City" !in shown() }
    }

    @Test
    fun liveTvShowsTheChannelsOfACategory() {
        logIn()
        open(R.id.section_button, "Live TV")
        Device.await("news channels") { listOf("Coast News", "World 24", "Coast News Extra").all { it in shown() } }
        // Index 1 is expected to be the sports channels: Goal TV appears and the news channel
        // World 24 leaves.
        section()!!.requireView().findViewById<Spinner>(R.id.spinner).setSelectedItem(1)
        Device.await("sports channels") { "Goal TV" in shown() && "World 24" !in shown() }
    }

    @Test
    fun liveTvAndTheGuideWithNoCategoryChosenOfferSettings() {
        val main = logIn()
        val settings = viewModel<SettingsViewModel>()
        settings.updateCategories()
        // saveCategories below dereferences this data with !!, so the categories must have loaded
        // first.
        Device.await("categories") { settings.liveTvCategoryLiveData.value?.data != null }
        // Every live TV category is saved as a copy of the loaded one with isEnabled false, which
        // leaves both the guide and Live TV with none to show.
        settings.saveCategories(settings.liveTvCategoryLiveData.value!!.data!!.map { it.copy(isEnabled = false) })
        // The save gets one Device.run step before the guide is opened.
        Device.run(1)
        open(R.id.section_button, "TV Guide")
        Device.await("the guide's placeholder") { "No live TV categories selected" in shown() }
        open(R.id.section_button, "Live TV")
        Device.await("placeholder") { "No live TV categories selected" in shown() }
        Device.tap("Go to settings")
        // Settings counts as open once MainActivity's fragment_container holds a SettingsFragment,
        // reached from the placeholder's button.
        Device.await("settings") { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment }
    }

    @Test
    fun theTvGuideShowsTheProgrammesOfACategory() {
        logIn()
        open(R.id.section_button, "TV Guide")
        // World 24 shows World Tonight until noon, then World Today.
        Device.await("news guide") { "World 24" in shown() && shown().any { it.startsWith("World To") } }
        // The first shown text with that prefix is the programme's cell in the guide; tapping it
        // opens its panel.
        Device.tap(shown().first { it.startsWith("World To") })
        Device.await("the programme's panel") { "World news." in shown() }
        // Tapping the programme's description in the panel is expected to start the channel in
        // LiveTvPlayerActivity.
        Device.tap("World news.")
        Device.await("the channel playing") { Device.top is LiveTvPlayerActivity }
        // Back to the guide: a player left running would still lay out its screen after the test.
        Device.back()
        Device.await("the guide again") { Device.top is MainActivity }
    }

    @Test
    fun searchFindsEachTypeByTextOrSaysNothingFound() {
        openSearch()
        // The query is in lower case, while the titles expected are written with a capital H, so
        // the search is expected to ignore case.
        search("harbour")
        Device.await("two movies") { results().adapter?.itemCount == 2 }
        // The type buttons switch the results for the same query: two sport events contain the
        // word and no channel does.
        Device.tap(Device.top.findViewById<View>(R.id.sportevents_button))
        Device.await("two sport events") { "Harbour City - Old Town" in shown() && "North United - Harbour City" in shown() }
        Device.tap(Device.top.findViewById<View>(R.id.livetv_button))
        Device.await("no channel") { "Nothing found." in shown() }
    }

    @Test
    fun aBlankQueryAndVoiceSearchWithoutARecogniserAreSaid() {
        openSearch()
        search("  ")
        // A query of spaces only is answered with a dialog instead of a search; OK closes it so
        // the voice button can be tapped.
        Device.await("invalid query") { "Enter at least one letter or digit to search." in shown() }
        Device.tap("OK")
        Device.tap(Device.top.findViewById<View>(R.id.voice_button))
        // No recognition service is registered in this test, so voice search is refused with a
        // toast, checked straight after the tap without a wait.
        assertEquals("Voice search is not supported on this device.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSpokenQueryIsSearchedAndOneNotRecognisedIsSaid() {
        // A recogniser on the device, and the microphone allowed.
        val app = RuntimeEnvironment.getApplication()
        // Registers a service for RecognitionService.SERVICE_INTERFACE with the shadow package
        // manager, so a query for speech recognition services finds one.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = "voice.app"; name = "voice.app.Recogniser" }
        })
        // RECORD_AUDIO is granted up front, so no permission prompt stands between the tap and the
        // recogniser.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openSearch()
        Device.tap(Device.top.findViewById<View>(R.id.voice_button))
        // The recogniser started by the tap is reached through getLatestSpeechRecognizer; a
        // no-match error on it is expected to end in a toast.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals("Sorry, that wasn't recognised. Please try again.", ShadowToast.getTextOfLatestToast())
        Device.tap(Device.top.findViewById<View>(R.id.voice_button))
        // A second tap listens again, and the single result "harbour" is expected to appear as the
        // query and be searched like a typed one: the same two movies.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("harbour"))
        })
        Device.await("two movies") { "harbour" in shown() && results().adapter?.itemCount == 2 }
    }

    @Test
    fun offlineTheSectionsShowTheOfflineLayoutAndALongPressSaysSo() {
        logIn()
        Device.await("movie rows") { rows().firstOrNull() == ("Action" to 3) }
        // The rows loaded while online stay on screen; a long press on a card once offline is
        // expected to bring up the network error dialog, which OK closes.
        Device.disconnect()
        firstCard().performLongClick()
        Device.await("network error") { "No internet connection. Check your network and try again." in shown() }
        Device.tap("OK")
        // Each section is opened offline in turn, and both its offline layout and its own error
        // dialog are awaited before the next one.
        for (type in listOf("Sports", "My List")) {
            open(R.id.section_button, type)
            Device.await("$type offline") { section()!!.requireView().findViewById<View>(R.id.offline_layout).isShown }
            // Each section says so too (Sports once its categories arrive, maybe after the offline
            // layout); the dialog is closed before the next dropdown, as a user must.
            Device.await("$type's network error") { "No internet connection. Check your network and try again." in shown() }
            Device.tap("OK")
        }
    }

    private fun openSearch() {
        logIn()
        // Search is reached from Home by tapping the text "Search" after logging in.
        Device.tap("Search")
        Device.await("search") { Device.top.findViewById<View>(R.id.search_edittext) != null }
    }

    private fun search(text: String) {
        // onEditorAction with IME_ACTION_SEARCH passes the field's editor action listener the same
        // action as the keyboard's search key, after setText has put the query in place.
        Device.top.findViewById<EditText>(R.id.search_edittext).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
    }

    /** The search screen's result grid. */
    private fun results(): RecyclerView = (Device.top as MainActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        .childFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().findViewById(R.id.recycler_view)

    @Test
    fun aQueryWithASlashFindsItsTitle() {
        openSearch()
        // The query contains a slash, and exactly one movie is expected to match it.
        search("day/night")
        Device.await("the movie") { results().adapter?.itemCount == 1 }
    }
}
