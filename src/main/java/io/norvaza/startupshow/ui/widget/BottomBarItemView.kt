/*
 * A bottom-bar item that inflates a layout holding a label, an icon and a badge text, then applies
 * the text, tint colour and icon given as XML attributes. Each setter looks up its child view by
 * id on every call, so setters work at any time after construction. setColor tints the label and
 * the icon together, and setNotifyText shows the badge only for non-blank text.
 */
package io.norvaza.startupshow.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.CrashlyticsUtils
import io.norvaza.startupshow.R
import timber.log.Timber

class BottomBarItemView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.bottom_bar_item_layout, this)


        // The attributes are read only when a context was passed. Any exception while reading them
        // is logged and reported instead of thrown, and the typed array is recycled in finally
        // either way.
        context?.obtainStyledAttributes(attrs, R.styleable.BottomBarItemView)?.let {
            try {
                setText(it.getString(R.styleable.BottomBarItemView_bbi_text))
                // If bbi_color is missing, the colour falls back to white.
                setColor(it.getColor(R.styleable.BottomBarItemView_bbi_color, Color.WHITE))
                setIcon(it.getDrawable(R.styleable.BottomBarItemView_bbi_icon))
            } catch (e: Exception) {
                Timber.e(e)
                CrashlyticsUtils.logException(e)
            } finally {
                it.recycle()
            }
        }

        // When a branding colour is set, it replaces the badge's background tint; otherwise the
        // layout's own tint stays.
        BrandingUtils.color?.let {
            findViewById<TextView>(R.id.notify_text).backgroundTintList =
                ColorStateList.valueOf(it)
        }
    }

    fun setText(text: CharSequence?) {
        // Null text keeps the current label.
        text?.let {
            findViewById<TextView>(R.id.bottom_text).text = it
        }
    }

    fun setNotifyText(charSequence: String) {
        findViewById<TextView>(R.id.notify_text).text = charSequence
        // For example, "3" shows the badge, while "" or "  " hides it with GONE so it takes no
        // space.
        findViewById<TextView>(R.id.notify_text).visibility = if (charSequence.isNotBlank()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setIcon(drawableRes: Int) {
        findViewById<ImageView>(R.id.bottom_icon).setImageResource(drawableRes)

    }

    fun setIcon(drawable: Drawable?) {
        findViewById<ImageView>(R.id.bottom_icon).setImageDrawable(drawable)
    }

    fun setColor(color: Int?) {
        // A null colour is ignored, so the previous tint stays.
        color?.let { colorInt ->
            findViewById<TextView>(R.id.bottom_text).setTextColor(colorInt)
            findViewById<ImageView>(R.id.bottom_icon).setColorFilter(colorInt)
        }
    }

    /**
     * This tint lasts until the next setColor call replaces it.
     */
    fun setDisabledColor() {
        findViewById<TextView>(R.id.bottom_text).setTextColor(context.resources.getColor(R.color.gray_disabled))
        findViewById<ImageView>(R.id.bottom_icon).setColorFilter(
                ContextCompat.getColor(context, R.color.gray_disabled)
        )
    }
}
