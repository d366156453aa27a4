/*
 * Checks the Increment widget by clicking its child views directly: child 2 raises the value by
 * one, child 0 lowers it, and child 1 is the TextView showing it. The value -1 set in code is not
 * reported, and the three clicks that follow report 0, 1 and 0.
 */
package io.norvaza.increment

import android.app.Application
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
// The widgets need no app: a plain Application keeps the app's own start out of these tests.
@Config(application = Application::class)
class IncrementTest {

    @Test
    fun `each step changes the value by one and reports it, a value set in code is not reported`() {
        // Built in code from the plain Application context with no attributes.
        val increment = Increment(RuntimeEnvironment.getApplication(), null)
        val values = mutableListOf<Int>()
        increment.setIncrementCallback { values += it }
        increment.setValue(-1)
        increment.getChildAt(2).performClick()
        increment.getChildAt(2).performClick()
        increment.getChildAt(0).performClick()
        assertEquals(listOf(0, 1, 0), values)
        assertEquals("0", (increment.getChildAt(1) as TextView).text.toString())
    }
}
