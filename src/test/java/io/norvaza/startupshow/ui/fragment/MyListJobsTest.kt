/*
 * Robolectric tests of My List and Recent: favourites added by long press or from details, the My
 * List grids and their sort orders, and All's rows answering late. They also cover the latest
 * episodes and guide of favourite items, the empty placeholder and clearing Recent. Changes are
 * made through the app's update and history view models or through the UI, then checked on screen
 * and on the service. favourites() reads the service side straight from a view model's data
 * source. Several tests take their additions back in finally, toggling each item again and running
 * one step, so the account's state does not carry into the next test.
 */
package io.norvaza.startupshow.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.paging.PositionalDataSource.LoadRangeCallback
import androidx.paging.PositionalDataSource.LoadRangeParams
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.core.viewmodel.favorite.AbsFavoriteViewModel
import io.norvaza.core.viewmodel.favorite.FavoriteLiveTvViewModel
import io.norvaza.core.viewmodel.favorite.FavoriteMovieViewModel
import io.norvaza.core.viewmodel.favorite.FavoriteSportEventViewModel
import io.norvaza.core.viewmodel.favorite.FavoriteTvShowViewModel
import io.norvaza.core.viewmodel.recent.RecentMovieViewModel
import io.norvaza.core.viewmodel.recent.RecentViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel
import io.norvaza.core.viewmodel.update.history.SaveHistoryMovieViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.enumes.MyListCategory
import io.norvaza.data.enumes.SortOrders
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.Device
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.CardViewablePagingAdapter
import io.norvaza.startupshow.ui.fragment.home.category.SportEventFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.AllFavoriteFragment
import io.norvaza.startupshow.ui.fragment.home.favorite.MovieFavoriteGridFragment
import io.norvaza.startupshow.ui.fragment.home.section.TvShowsFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/**
 * The long-press tests read whether the item is a favourite first and expect the opposite, so they
 * hold whichever state the service starts in.
 */
@RunWith(RobolectricTestRunner::class)
class MyListJobsTest {

    @Test
    fun aLongPressedCardIsAFavouriteThatItsDetailsRemove() {
        logIn()
        Device.await("movie rows") { rows().firstOrNull() == ("Action" to 3) }
        // The star on the card tells the current state; the long press must flip it and report it
        // in a toast, added to or removed from My List.
        val wasFavourite = firstCard().findViewById<View>(R.id.icon_favorite).isShown
        firstCard().performLongClick()
        Device.await("star") { firstCard().findViewById<View>(R.id.icon_favorite).isShown != wasFavourite }
        assertEquals("Harbour Lights ${if (wasFavourite) "removed from" else "added to"} My List", ShadowToast.getTextOfLatestToast())

        // The details ask the service, which now holds the change; their button changes it back.
        Device.tap(firstCard())
        Device.await("details") { "Harbour Lights" in shown() && ("Remove" in shown() || "My List" in shown()) }
        // If the card was a favourite before, the long press removed it and the button to tap is
        // My List; otherwise it is Remove.
        Device.tap(if (wasFavourite) "My List" else "Remove")
        Device.await("changed back") { (if (wasFavourite) "Remove" else "My List") in shown() }
    }

    @Test
    fun aLongPressedGuideChannelIsAFavouriteUntilPressedAgain() {
        logIn()
        open(R.id.section_button, "TV Guide")
        // The guide shows the channel as World 24, and the service knows it by the id c2.
        longPressTwice("World 24", "c2", viewModel<FavoriteLiveTvViewModel>())
    }

    @Test
    fun aLongPressedSportEventIsAFavouriteUntilPressedAgain() {
        logIn()
        open(R.id.section_button, "Sports")
        longPressTwice("Coast Open: Final", "e3", viewModel<FavoriteSportEventViewModel>())
    }

    @Test
    fun myListShowsFavouritesByTypeSorted() {
        logIn()
        val favourites = viewModel<UpdateFavoriteMovieViewModel>()
        // Movie(id = "m5") is toggled as one that is not yet a favourite, so it is added; m5 is
        // expected to show as Harbour Seals.
        favourites.toggleFavorite(Movie(id = "m5"))
        try {
            Device.await("m5 added") { "m5" in favouriteMovies() }
            open(R.id.section_button, "My List")
            Device.await("all") { "Movies" in shown() }
            open(R.id.subsection_button, "Movies")
            // mine() keeps only the two titles this test adds, so other favourites on the account
            // do not change the lists compared.
            Device.await("movie grid") { section() is MovieFavoriteGridFragment && mine() == listOf("Harbour Seals") }
            // Added later: first by the date added.
            favourites.toggleFavorite(Movie(id = "m3"))
            Device.await("m3 added") { "m3" in favouriteMovies() }
            // m3, The Borrowed Bicycle, was added after m5: by title Harbour Seals sorts first,
            // and by date added the newer m3 does.
            Device.tap(Device.top.findViewById<View>(R.id.sort_button))
            Device.tap("Title (A-Z)")
            Device.await("by title") { mine() == listOf("Harbour Seals", "The Borrowed Bicycle") }
            Device.tap(Device.top.findViewById<View>(R.id.sort_button))
            Device.tap("Date added")
            Device.await("by date added") { mine() == listOf("The Borrowed Bicycle", "Harbour Seals") }
        } finally {
            // Each is toggled with isFavorite = true, the opposite of how it was added, so both
            // are taken off the account; Device.run(1) gives the toggles a step.
            listOf("m5", "m3").forEach { favourites.toggleFavorite(Movie(id = it, isFavorite = true)) }
            Device.run(1)
        }
    }

    @Test
    fun leavingAllBeforeARowHasAnsweredShowsWhatWasPickedAndAllItsRowsLater() {
        logIn()
        val favourites = viewModel<UpdateFavoriteMovieViewModel>()
        favourites.toggleFavorite(Movie(id = "m5"))
        // The background requests that are running, so as to know when the late answer is handed on.
        val running = AtomicInteger()
        // Every task scheduled through RxJava is wrapped to count while it runs, from start to
        // end, unlike DetailsJobsTest's IO count, which starts at hand-over.
        RxJavaPlugins.setScheduleHandler { task -> Runnable { running.incrementAndGet(); try { task.run() } finally { running.decrementAndGet() } } }
        try {
            Device.await("m5 added") { "m5" in favouriteMovies() }
            // Two ways of leaving All are tried: the section dropdown to TV Shows, and the
            // subsection dropdown to My List's Movies.
            for ((button, label) in listOf(R.id.section_button to "TV Shows", R.id.subsection_button to "Movies")) {
                // The favourite channels' row is answered only once All is left.
                System.clearProperty(ServiceStandIn.HELD)
                System.setProperty(ServiceStandIn.HOLD, "/api/favorites/livetv")
                open(R.id.section_button, "My List")
                // All is showing and the service has held the favourite channels' request, so that
                // row has no answer yet.
                Device.await("the channels' row asked") { section() is AllFavoriteFragment && System.getProperty(ServiceStandIn.HELD) != null }
                open(button, label)
                // Clearing HOLD only after leaving All lets the held answer arrive late, when All
                // is no longer shown.
                System.clearProperty(ServiceStandIn.HOLD)
                // Once no scheduled task is running, the late answer has been handed on, and the
                // screen picked must still show its own content, not All's.
                Device.await("the late answer handed on") { running.get() == 0 }
                if (label == "Movies") Device.await("movie grid") { section() is MovieFavoriteGridFragment && mine() == listOf("Harbour Seals") }
                else Device.await("TV shows") { section() is TvShowsFragment && rows().isNotEmpty() }
            }
            // Leaving My List and entering it again shows All anew, whose movie row must then hold
            // Harbour Seals.
            open(R.id.section_button, "TV Shows")
            open(R.id.section_button, "My List")
            Device.await("All's movie row") {
                // The movie row is the RecyclerView in the child fragment at fragment_movie inside
                // All.
                val row = section()?.childFragmentManager?.findFragmentById(R.id.fragment_movie)?.view?.findViewById<RecyclerView>(R.id.recycler_view)
                row?.isShown == true && (row.adapter as CardViewablePagingAdapter<*>).dataList.any { (it as Movie).title == "Harbour Seals" }
            }
        } finally {
            // HOLD and the schedule handler are both global, so they are reset here whatever point
            // the loop reached.
            System.clearProperty(ServiceStandIn.HOLD)
            RxJavaPlugins.setScheduleHandler(null)
            favourites.toggleFavorite(Movie(id = "m5", isFavorite = true))
            Device.run(1)
        }
    }

    @Test
    fun myListShowsTheLatestEpisodesOfFavouriteShowsAndTheGuideOfFavouriteChannels() {
        logIn()
        // s3 and c4 become favourites for this test and are toggled back in finally with
        // isFavorite = true.
        val shows = viewModel<UpdateFavoriteTvShowViewModel>().apply { toggleFavorite(TvShow(id = "s3")) }
        val channels = viewModel<UpdateFavoriteLiveTvViewModel>().apply { toggleFavorite(LiveTv(id = "c4")) }
        try {
            Device.await("added") { "s3" in favourites(viewModel<FavoriteTvShowViewModel>()) && "c4" in favourites(viewModel<FavoriteLiveTvViewModel>()) }
            open(R.id.section_button, "My List")
            open(R.id.subsection_button, "Latest episodes")
            // Each episode of the favourite show is expected as one text holding show, season,
            // episode and title.
            Device.await("Paper Boats' episodes") { "Paper Boats S1 E2 The Drain" in shown() && "Paper Boats S1 E1 The Pond" in shown() }
            open(R.id.subsection_button, "TV Guide")
            Device.await("Court Side's guide") { "Court Side" in shown() && "Tennis" in shown() }
        } finally {
            shows.toggleFavorite(TvShow(id = "s3", isFavorite = true))
            channels.toggleFavorite(LiveTv(id = "c4", isFavorite = true))
            Device.run(1)
        }
    }

    @Test
    fun anEmptyTypeOfMyListOffersToBrowseIt() {
        logIn()
        // My List opens on its sports, as Settings have it.
        viewModel<SettingsViewModel>().myListCategory = MyListCategory.MY_SPORT_EVENTS
        // Movies is opened first and My List after it, so My List opens once the setting is in
        // place.
        open(R.id.section_button, "Movies")
        open(R.id.section_button, "My List")
        // With nothing in My List's sports, a placeholder shows whose button leads to the Sports
        // section.
        Device.await("placeholder") { "Browse sports" in shown() }
        Device.tap("Browse sports")
        Device.await("sports") { section() is SportEventFragment }
    }

    @Test
    fun recentShowsWhatWasWatchedUntilCleared() {
        logIn()
        viewModel<SaveHistoryMovieViewModel>().saveHistory(Movie(id = "m4").apply { updatePlaybackTime(600_000) })
        Device.run(1)
        open(R.id.section_button, "Recent")
        // Second Breakfast, 99 minutes long, watched for 10.
        Device.await("recent movie") { "1h 29m" in shown() }
        // Clearing asks for confirmation; after Yes the empty image shows.
        Device.tap(Device.top.findViewById<View>(R.id.clear_recent_button))
        Device.tap("Yes")
        Device.await("cleared") { Device.top.findViewById<View>(R.id.empty_imageView)?.isShown == true }
        // The service has nothing recent left either.
        val recent = viewModel<RecentMovieViewModel>().apply { getRecent() }
        Device.await("the service cleared") { recent.resultLiveData.value?.data?.isEmpty() == true }
    }

    @Test
    fun recentShowsItsItemsAgainWhenTheScreenIsMadeAgain() {
        logIn()
        viewModel<SaveHistoryMovieViewModel>().saveHistory(Movie(id = "m4").apply { updatePlaybackTime(600_000) })
        Device.run(1)
        try {
            open(R.id.section_button, "Recent")
            Device.await("recent movie") { "1h 29m" in shown() }
            // Back on the network, Home can't refresh in place: the main screen is made again.
            Device.disconnect()
            Device.connectWifi()
            Device.await("recent movie again") { "1h 29m" in shown() }
            // As after any change of configuration.
            Device.top.recreate()
            Device.await("recent movie once more") { "1h 29m" in shown() }
        } finally {
            // Recent is cleared in finally, so m4 does not stay recent for later tests.
            viewModel<RecentViewModel>().clearAllRecent()
            Device.run(1)
        }
    }

    /** Long-presses the item shown as [title] twice: it turns a favourite or stops being one, then back, the service told each time. */
    private fun <T : Identifiable> longPressTwice(title: String, id: String, type: AbsFavoriteViewModel<T>) {
        // Waits until the item shows and reads its state from the service, then makes two presses:
        // one to the opposite state and one back.
        Device.await(title) { title in shown() }
        val wasFavourite = id in favourites(type)
        for (favourite in listOf(!wasFavourite, wasFavourite)) {
            // The text matched is the shown one with that title; the loop climbs to the first
            // long-clickable ancestor, the item's view that takes the press.
            var view: View = Device.top.window.decorView.all(TextView::class.java).first { it.isShown && it.text == title }
            while (!view.isLongClickable) view = view.parent as View
            view.performLongClick()
            // The toast is read right after the press, with no wait, and names the title and which
            // way the change went.
            assertEquals("$title ${if (favourite) "added to" else "removed from"} My List", ShadowToast.getTextOfLatestToast())
            // The service must reach the new state before the next press, so the second press
            // starts from it.
            Device.await("the service told") { (id in favourites(type)) == favourite }
        }
    }

    private fun favouriteMovies() = favourites(viewModel<FavoriteMovieViewModel>())

    /** The ids of the favourites of a type that the service holds. */
    private fun <T : Identifiable> favourites(type: AbsFavoriteViewModel<T>): List<String> {
        var page: List<T>? = null
        // The first 20 favourites by date added are loaded in one range call, so any beyond them
        // are not returned; the callback stores the page, and the wait below lasts until it is
        // set.
        type.getDataSource(true, SortOrders.DATE_ADDED).loadRange(LoadRangeParams(0, 20),
            object : LoadRangeCallback<T>() { override fun onResult(data: List<T>) { page = data } })
        Device.await("favourites") { page != null }
        return page!!.map { it.id }
    }

    /** The titles in the favourite grid, of the two this test added. */
    private fun mine(): List<String> = (list().adapter as CardViewablePagingAdapter<*>).dataList
        .map { (it as Movie).title }.filter { it == "Harbour Seals" || it == "The Borrowed Bicycle" }
}
