package io.norvaza.spinner

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowListPopupWindow

@RunWith(RobolectricTestRunner::class)
// The widgets need no app: a plain Application keeps the app's own start out of these tests.
@Config(application = Application::class)
class SpinnerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val spinner = Spinner(activity, null).also { activity.setContentView(it) }
    private val selections = mutableListOf<Int>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun `the callback follows new data and a selection set in code, once the selection settles`() {
        spinner.setData(listOf("a", "b", "c"))
        spinner.setOnItemSelectedListener { _, position -> selections += position }
        idle()
        spinner.setSelectedItem(1)
        spinner.setSelectedItem(2)
        idle()
        // The same index is no change: no callback.
        spinner.setSelectedItem(2)
        idle()
        // New data keeps a selection in range, else goes back to the first item.
        spinner.setData(listOf("w", "x", "y", "z"))
        idle()
        spinner.setData(listOf("only"))
        idle()
        // -1 selects nothing, even the first item that new data selected in the same turn: no callback.
        spinner.setData(listOf("a", "b"))
        spinner.setSelectedItem(-1)
        idle()
        assertEquals(listOf(0, 2, 2, 0), selections)
        assertEquals(-1, spinner.selectedItem)
    }

    @Test
    fun `a click opens the dropdown and a choice there is reported, unless the touch listener consumes the touch`() {
        spinner.setData(listOf("a", "b", "c"))
        spinner.setOnItemSelectedListener { _, position -> selections += position }
        spinner.setOnClickListener(View.OnTouchListener { _, _ -> true })
        touch()
        assertNull(ShadowListPopupWindow.getLatestListPopupWindow())

        spinner.setOnClickListener(View.OnTouchListener { _, _ -> false })
        touch()
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1)
        idle()
        assertEquals(listOf(0, 1), selections)
        assertEquals(1, spinner.selectedItem)
    }

    private fun touch() {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }
}
