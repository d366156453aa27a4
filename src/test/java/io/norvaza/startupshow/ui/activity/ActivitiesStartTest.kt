package io.norvaza.startupshow.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import io.norvaza.startupshow.ui.fragment.home.section.MoviesFragment
import io.norvaza.startupshow.ui.fragment.link.LinkLiveTvFragment
import io.norvaza.startupshow.ui.fragment.login.LoginLinkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Each activity of the app starts up to its first screen.
 */
@RunWith(RobolectricTestRunner::class)
class ActivitiesStartTest {

    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    private fun await(what: String, condition: () -> Boolean) {
        repeat(1_000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun theLinkScreenOpensOnItsChannels() {
        val link = Robolectric.buildActivity(LinkActivity::class.java).setup().get()
        assertTrue(link.supportFragmentManager.findFragmentById(R.id.home_fragment_container) is LinkLiveTvFragment)
    }
}
