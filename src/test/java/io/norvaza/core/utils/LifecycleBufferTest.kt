/*
 * Checks LifecycleBuffer, a store reached through any LifecycleOwner. Its entries are readable by
 * every owner and are dropped once the owner that saved them last is destroyed. Owner is a minimal
 * lifecycle owner that starts RESUMED and whose destroy moves it to DESTROYED. Dropping the
 * entries shows only after the main looper is idled.
 */
package io.norvaza.core.utils

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LifecycleBufferTest {

    private class Owner : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
        fun destroy() { registry.currentState = Lifecycle.State.DESTROYED }
    }

    @Test
    fun entriesAreSharedAndLiveAsLongAsTheOwnerThatSavedThem() {
        val details = Owner()
        val favorites = Owner()
        LifecycleBuffer[details].save("MOVIE", "movie 1")
        LifecycleBuffer[details].save("SHOW", "show 1")
        // Saved through one owner, read back through another: entries are not kept per owner.
        assertEquals("movie 1", LifecycleBuffer[favorites]["MOVIE"])

        // Saved again by another owner, the entry now lives as long as that one.
        LifecycleBuffer[favorites].save("SHOW", "show 2")
        details.destroy()
        // Still readable in the same main-thread step, e.g. by the screen that comes back.
        assertEquals("movie 1", LifecycleBuffer.get(favorites).get("MOVIE"))
        // Only after the main looper runs its pending work is the destroyed owner's entry gone;
        // SHOW stays because favorites saved it last.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(LifecycleBuffer[favorites]["MOVIE"])
        assertEquals("show 2", LifecycleBuffer[favorites]["SHOW"])

        LifecycleBuffer[favorites].remove("SHOW")
        assertNull(LifecycleBuffer[favorites]["SHOW"])
        // A destroyed owner saves nothing.
        LifecycleBuffer[details].save("MOVIE", "movie 2")
        // The save through the destroyed details owner left no MOVIE entry.
        assertNull(LifecycleBuffer[favorites]["MOVIE"])
    }
}
