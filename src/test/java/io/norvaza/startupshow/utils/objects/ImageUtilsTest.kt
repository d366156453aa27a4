package io.norvaza.startupshow.utils.objects

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import io.norvaza.standin.ServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Artwork comes from the service after a placeholder; a view reused for another item keeps only
 * what it asked for last.
 */
@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each of the 100 rounds advances the main looper by 50 ms of virtual time and then sleeps 10
     * ms in real time, so both background work and main-thread callbacks get to run.
     */
    private fun settle() = repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }

    @Test
    fun aPictureReplacesThePlaceholderUnlessTheViewWasReused() {
        ServiceStandIn.start()
        val card = ImageView(context)
        ImageUtils.load(context, "https://iptv.example/images/m1.png", card, 80)
        assertTrue(card.drawable is ColorDrawable)
        settle()
        // The size argument 80 must come back as the bitmap's width.
        assertEquals(80, (card.drawable as BitmapDrawable).bitmap.width)

        val reused = ImageView(context)
        ImageUtils.load(context, "https://iptv.example/images/m2.png", reused)
        // The null load comes last, so the m2 picture must not replace the placeholder when it
        // arrives.
        ImageUtils.load(context, null, reused)
        settle()
        assertTrue(reused.drawable is ColorDrawable)
    }
}
