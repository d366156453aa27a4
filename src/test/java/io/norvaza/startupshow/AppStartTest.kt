/*
 * Checks under Robolectric that the manifest's application starts as the app does and that its
 * injected graph can build every registered view model. A fragment injected through AppInjector
 * yields the AppViewModelFactory, whose private creators map is read by reflection so each key can
 * be built through create.
 */
package io.norvaza.startupshow

import androidx.lifecycle.ViewModel
import com.tonyodev.fetch2.Fetch
import io.norvaza.core.di.viewmodel.AppViewModelFactory
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun theApplicationInjectsItselfAndItsGraphBuildsEveryViewModel() {
        // The manifest's application has started: injected, its socket factory set up, Fetch configured.
        val app = RuntimeEnvironment.getApplication() as StartupShowApp
        // assertSame compares references, so the application's factory must be the very object
        // installed as the process default.
        assertSame(app.sslSocketFactory, HttpsURLConnection.getDefaultSSLSocketFactory())
        assertNotNull(Fetch.getDefaultInstance())

        // A screen gets the factory; each view model the component registers is built through it.
        val factory = HomeFragment().also { AppInjector.appComponent.inject(it) }.appViewModelFactory
        @Suppress("UNCHECKED_CAST")
        val registered = AppViewModelFactory::class.java.getDeclaredField("creators")
            .apply { isAccessible = true }.get(factory) as Map<Class<ViewModel>, *>
        // The expected number of view models the component registers; adding or removing one
        // changes it.
        assertEquals(48, registered.size)
        // isInstance fails any creator that returns another class than its key.
        registered.keys.forEach { assertTrue(it.isInstance(factory.create(it))) }
    }
}
