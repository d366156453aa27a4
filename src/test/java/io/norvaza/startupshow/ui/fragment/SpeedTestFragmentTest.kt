package io.norvaza.startupshow.ui.fragment

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import io.norvaza.standin.ServiceStandIn
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.utils.objects.NavigationUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/**
 * The speed test that Settings opens measures the service host (the stand-in) and shows Mbit/s.
 */
@RunWith(RobolectricTestRunner::class)
class SpeedTestFragmentTest {

    @Test
    fun theSpeedTestShowsHowFastTheServiceHostSends() {
        ServiceStandIn.start()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
        val from = Robolectric.setupActivity(Activity::class.java)
        NavigationUtils.gotoSpeedTest(from)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val screen = main.supportFragmentManager.fragments.filterIsInstance<SpeedTestFragment>().single()
        val speed = screen.requireView().findViewById<TextView>(R.id.speed_text)
        repeat(500) {
            if (speed.text.endsWith("Mbit/s")) return
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue("speed: ${speed.text}", speed.text.endsWith("Mbit/s"))
    }
}
