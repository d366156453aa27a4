package io.norvaza.core.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import io.norvaza.core.R
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable

/**
 * Toasts may be asked for from any thread, e.g. a download's error callback; they are shown on the
 * main thread.
 */
object ToastUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showQuickToast(context: Context, @StringRes resId: Int) = show(context, context.getString(resId), Toast.LENGTH_SHORT)

    fun showQuickToast(context: Context, text: String) = show(context, text, Toast.LENGTH_SHORT)

    fun showContinuousToast(context: Context, @StringRes resId: Int) = show(context, context.getString(resId), Toast.LENGTH_LONG)

    /** Tells whether the item is now in My List; its flag is already flipped when this is called. */
    fun <T> showFavoriteToast(context: Context, item: T) where T : Identifiable, T : Favorable {
        val message = if (item.isFavorite) R.string.message_added_to_favorite else R.string.message_removed_from_favorite
        showQuickToast(context, context.getString(message, item.title))
    }

    private fun show(context: Context, text: String, duration: Int) {
        val appContext = context.applicationContext
        if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(appContext, text, duration).show()
        else mainHandler.post { Toast.makeText(appContext, text, duration).show() }
    }
}
