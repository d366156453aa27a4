package io.norvaza.startupshow.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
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
import io.norvaza.startupshow.ui.fragment.home.section.MoviesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logs in as demo on the login screen, as the user does, and waits for Home. */
fun logIn(): MainActivity {
    ServiceStandIn.start()
    Device.connectWifi()
    Device.launch()
    Device.run(2)
    Device.type("demo", "demo2024")
    Device.await("home") { Device.top is MainActivity }
    return Device.top as MainActivity
}

/** The Home section showing. */
fun section(): Fragment? = (Device.top as MainActivity).supportFragmentManager.findFragmentById(R.id.home_fragment)
    ?.childFragmentManager?.findFragmentById(R.id.home_fragment_container)

/** Picks a Home section (or subsection) from its dropdown. */
fun open(button: Int, label: String) {
    Device.tap(Device.top.findViewById<View>(button))
    Device.tap(label)
}

fun <T : View> View.all(type: Class<T>): List<T> =
    if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } + listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))
    else listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))

/** The texts shown on the screen. */
fun shown(): List<String> = Device.top.window.decorView.all(TextView::class.java).filter { it.isShown }.map { it.text.toString() }

/** The list of the section showing, and its rows as the user sees them: the row's title and card count. */
fun list(): RecyclerView = section()!!.requireView().findViewById(R.id.recycler_view)

fun rows(): List<Pair<String, Int>> = list().all(RecyclerView::class.java).filter { it != list() }.map {
    (it.parent as View).findViewById<TextView>(R.id.title).text.toString() to it.childCount
}

@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {

    @Test
    fun movieHomeShowsARowOfCardsPerGenre() {
        logIn()
        Device.await("movie rows") { section() is MoviesFragment && rows().size >= 2 }
        assertEquals(listOf("Action" to 3, "Comedy" to 2), rows().take(2))
    }

    @Test
    fun tvShowHomeShowsARowOfCardsPerGenre() {
        logIn()
        open(R.id.section_button, "TV Shows")
        Device.await("show rows") { rows() == listOf("Drama" to 2, "Kids" to 1) }
    }

    @Test
    fun aGenreShowsItsGridAndAllGenresTheRowsAgain() {
        logIn()
        Device.await("movie rows") { rows().isNotEmpty() }
        open(R.id.subsection_button, "Comedy")
        Device.await("comedy grid") { section() is MovieGridFragment && list().childCount == 2 }
        open(R.id.subsection_button, "All genres")
        Device.await("movie rows") { section() is MoviesFragment && rows().isNotEmpty() }
    }

    @Test
    fun sportEventsShowByCategory() {
        logIn()
        open(R.id.section_button, "Sports")
        Device.await("all sports") { "Coast Open: Final" in shown() && "North United - Harbour City" in shown() }
        section()!!.requireView().findViewById<Spinner>(R.id.spinner).setSelectedItem(2)
        Device.await("tennis") { "Coast Open: Final" in shown() && "North United - Harbour City" !in shown() }
    }

    @Test
    fun liveTvShowsTheChannelsOfACategory() {
        logIn()
        open(R.id.section_button, "Live TV")
        Device.await("news channels") { listOf("Coast News", "World 24", "Coast News Extra").all { it in shown() } }
        section()!!.requireView().findViewById<Spinner>(R.id.spinner).setSelectedItem(1)
        Device.await("sports channels") { "Goal TV" in shown() && "World 24" !in shown() }
    }

    @Test
    fun liveTvWithNoCategoryChosenOffersSettings() {
        val main = logIn()
        val settings = ViewModelProvider(main, main.appViewModelFactory)[SettingsViewModel::class.java]
        settings.updateCategories()
        Device.await("categories") { settings.liveTvCategoryLiveData.value?.data != null }
        settings.saveCategories(settings.liveTvCategoryLiveData.value!!.data!!.map { it.copy(isEnabled = false) })
        Device.run(1)
        open(R.id.section_button, "Live TV")
        Device.await("placeholder") { "No live TV categories selected" in shown() }
        Device.tap("Go to settings")
        Device.await("settings") { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment }
    }

    @Test
    fun theTvGuideShowsTheProgrammesOfACategory() {
        logIn()
        open(R.id.section_button, "TV Guide")
        // World 24 shows World Tonight until noon, then World Today.
        Device.await("news guide") { "World 24" in shown() && shown().any { it.startsWith("World To") } }
        Device.tap(shown().first { it.startsWith("World To") })
        Device.await("the programme's panel") { "World news." in shown() }
        Device.tap("World news.")
        Device.await("the channel playing") { Device.top is LiveTvPlayerActivity }
    }
}
