/*
 * Tests how the base fragments react to a request's states, using two minimal subclasses hosted in
 * LoginActivity's fragment_container. Each test sets StatefulData values on the screen's
 * MutableLiveData, and the screen observes it through handle. The dialogs are checked through
 * ShadowDialog.getLatestDialog. ListScreen counts refresh calls to test the reload on resume.
 * PlayerScreen passes false as AbsFragment's second argument, and with it no LoadingViewDialog is
 * expected.
 */
package io.norvaza.startupshow.ui.fragment.base

import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.LoginActivity
import io.norvaza.startupshow.ui.dialog.LoadingViewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * How the base classes handle a screen's requests: the loader while one runs, the error dialog
 * when it fails, and a reload when the screen comes back.
 */
@RunWith(RobolectricTestRunner::class)
class AbsFragmentTest {

    /** A screen that loads one request, as the app's list screens do. */
    class ListScreen : AbsRefreshableFragment(R.layout.fragment_recycler_view, refreshOnResume = true) {
        /**
         * Setting a value on the main thread reaches active observers at once, so each assertion
         * right after a set already sees its effect.
         */
        val request = MutableLiveData<StatefulData<String>>()
        var shown: String? = null
        var refreshes = 0

        /**
         * The success callback only records the data, so a test can check that SUCCESS delivered
         * it.
         */
        override fun initViewModels() = request.handle(this, { shown = it })
        override fun initViews() {}
        override fun refresh() { refreshes++ }
    }

    /** A screen with a loader of its own, as the players. */
    class PlayerScreen : AbsFragment(R.layout.fragment_recycler_view, false) {
        val request = MutableLiveData<StatefulData<String>>()

        override fun initViewModels() = request.handle(this, {})
        override fun initViews() {}
    }

    /**
     * setup() brings the activity to resumed, and commitNow attaches the fragment at once, so its
     * observers are active before a test sets a value.
     */
    private fun show(fragment: Fragment): ActivityController<LoginActivity> =
        Robolectric.buildActivity(LoginActivity::class.java).setup().also {
            it.get().supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        }

    /**
     * alertTitle is the id of the title view in an AppCompat AlertDialog.
     */
    private fun Dialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun aRequestShowsTheLoaderWhileItRunsThenItsErrorOrItsData() {
        val screen = ListScreen()
        show(screen)

        screen.request.value = StatefulData(State.LOADING, null)
        // The loader is kept so the test can check that the error that follows dismisses it.
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader is LoadingViewDialog && loader.isShowing)

        screen.request.value = StatefulData(State.ERROR, null, DataErrorType.AuthError("Wrong password", 401))
        assertFalse(loader.isShowing)
        // For an AuthError, the dialog's title is the error's own message.
        assertEquals("Wrong password", ShadowDialog.getLatestDialog().title())

        screen.request.value = StatefulData(State.SUCCESS, "movies")
        assertEquals("movies", screen.shown)
    }

    @Test
    fun aPlayerKeepsItsOwnLoaderButShowsTheErrors() {
        val screen = PlayerScreen()
        show(screen)

        screen.request.value = StatefulData(State.LOADING, null)
        assertFalse(ShadowDialog.getLatestDialog() is LoadingViewDialog)

        screen.request.value = StatefulData(State.ERROR, null, DataErrorType.ConnectionError)
        // A ConnectionError has no message of its own and is titled with the network_error string.
        assertEquals(screen.getString(R.string.network_error), ShadowDialog.getLatestDialog().title())
    }

    @Test
    fun aScreenLeftAndReopenedReloadsButNotWhenFirstShown() {
        val screen = ListScreen()
        val activity = show(screen)
        // The first resume after the fragment is attached must not count as a return to the
        // screen.
        assertEquals(0, screen.refreshes)

        activity.pause().resume()
        assertEquals(1, screen.refreshes)
    }
}
