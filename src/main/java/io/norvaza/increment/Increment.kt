/*
 * A horizontal row of a minus button, a value label and a plus button, all built in code. A click
 * changes the value by one and then calls the callback, while setValue only updates the label, so
 * values set from code send no callback.
 */
package io.norvaza.increment

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A − value + stepper; each step by one calls the callback with the new value. */
class Increment(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * No minimum or maximum is checked, so it can go below zero.
     */
    private var value = 0
    private var callback: (Int) -> Unit = { }
    private val valueText = TextView(context).apply {
        gravity = Gravity.CENTER
        minEms = 2
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(stepButton("\u2212", -1))
        addView(valueText)
        addView(stepButton("+", 1))
        // Shows 0 at the start; the callback is still the empty default.
        setValue(0)
    }

    /** Shows the value without calling the callback. */
    fun setValue(value: Int) {
        this.value = value
        valueText.text = value.toString()
    }

    fun setIncrementCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    private fun stepButton(label: String, step: Int) = TextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        setOnClickListener {
            // The value is set before the callback runs, so a + click from 2 passes 3.
            setValue(value + step)
            callback(value)
        }
    }
}
