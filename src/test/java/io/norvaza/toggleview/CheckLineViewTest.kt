/*
 * Tests that CheckLineView keeps exactly one child selected and calls an item's callback only when
 * a click selects it. A click on the child that is already selected, or a selection made in code,
 * must call nothing.
 */
package io.norvaza.toggleview

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
// The widgets need no app: a plain Application keeps the app's own start out of these tests.
@Config(application = Application::class)
class CheckLineViewTest {

    @Test
    fun `one item is selected, a click on another selects it and calls it back, a selection in code calls nothing`() {
        val line = CheckLineView(RuntimeEnvironment.getApplication(), null)
        val clicked = mutableListOf<String>()
        // The index argument 1 selects "b" at the start, without calling back. Each callback
        // records its item's text.
        line.setItemList(listOf("a", "b", "c").map { CheckItem(it, 20f, 0, 0, 0) { item -> clicked += item.checkItemText } }, 1)
        fun selected() = (0 until line.childCount).filter { line.getChildAt(it).isSelected }
        assertEquals(listOf(1), selected())

        line.getChildAt(0).performClick()
        // The second click, on the child that is already selected, must not call back again, so
        // "a" is recorded once.
        line.getChildAt(0).performClick()
        assertEquals(listOf(0), selected())
        assertEquals(listOf("a"), clicked)

        // setSelectedItem moves the selection but must not call the callback.
        line.setSelectedItem(2)
        assertEquals(listOf(2), selected())
        assertEquals(listOf("a"), clicked)
    }
}
