package io.norvaza.core.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale

private const val TRANSLUCENT_DIALOG_ALPHA = 0.85f

fun Boolean?.isTrue(): Boolean = this == true

/** The block's result when this is true, else null. */
inline fun <T> Boolean.ifTrue(block: () -> T): T? = if (this) block() else null

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0L

fun Any?.notNull(): Boolean = this != null

/** This collection, or null when it is empty. */
fun <C : Collection<*>> C.ifNotEmpty(): C? = takeIf { it.isNotEmpty() }

inline fun <T> Iterable<T>.applyForEach(block: T.() -> Unit) = forEach { it.block() }

/** Replaces the contents with items; items may be this very list. */
infix fun <T> MutableList<T>.setAll(items: Collection<T>) {
    val copy = items.toList()
    clear()
    addAll(copy)
}

/** The later of the two dates; other when this is null. */
fun Date?.getLater(other: Date): Date = if (this != null && after(other)) this else other

/** Groups thousands the way the current locale writes them, e.g. 1234567 gives "1,234,567". */
fun Number.toDecimalFormat(): String = DecimalFormat("#,###").format(this)

/** The language's name in that language itself, e.g. "Deutsch" for German. */
fun Locale.getNativeDisplayLanguage(): String =
    getDisplayLanguage(this).replaceFirstChar { it.titlecase(this) }

val Context.isRtl: Boolean
    get() = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

fun View.setOnClickListener(onClick: () -> Unit) {
    setOnClickListener(View.OnClickListener { onClick() })
}

/**
 * A touch runs action once; holding past the long-press timeout repeats it every delayMillis until
 * release.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setOnLongPressLoop(delayMillis: Long, action: () -> Unit) {
    val repeat = object : Runnable {
        override fun run() {
            action()
            postDelayed(this, delayMillis)
        }
    }
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                action()
                view.postDelayed(repeat, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
                view.removeCallbacks(repeat)
            }
        }
        true
    }
}

/** Lets the screen behind show through the dialog, e.g. the video behind a player menu. */
fun Dialog.enableTranslucency() {
    window?.run {
        setDimAmount(0f)
        attributes = attributes.apply { alpha = TRANSLUCENT_DIALOG_ALPHA }
    }
}

/** Starts a service that must go to the foreground at once, as Android 8 and later require. */
fun smartStartService(context: Context, intent: Intent) {
    ContextCompat.startForegroundService(context, intent)
}
