/*
 * A compound view that inflates a layout with one text and two icon slots, then shows one icon
 * chosen by a styled attribute. The init block reads the attributes, stores the chosen icon in
 * imageView and then passes the rest through the public setters. The color, size and icon setters
 * all act on imageView, so they depend on it having been assigned. The text and size setters
 * ignore null, which keeps the layout's own defaults.
 */
package io.norvaza.startupshow.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import io.norvaza.core.utils.CrashlyticsUtils
import io.norvaza.startupshow.R

import timber.log.Timber

class SideIconText(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The one icon made visible in init. It is assigned only after the position and padding steps
     * succeed, and only when context is non-null.
     */
    lateinit var imageView: ImageView

    init {
        inflate(context, R.layout.side_icon_text_layout, this)
        if (context != null) {
            context.obtainStyledAttributes(attrs, R.styleable.SideIconText)?.apply {
                try {
                    // 0 puts the icon on the left, anything else on the right
                    val type = getInt(R.styleable.SideIconText_it_position, 1)
                    val fakeImage = if (type == 0) {
                        findViewById<ImageView>(R.id.left_button_icon)
                    } else {
                        findViewById<ImageView>(R.id.right_button_icon)
                    }
                    fakeImage.visibility = View.VISIBLE

                    val padding = getDimensionPixelSize(R.styleable.SideIconText_it_iconPadding, fakeImage.resources.getDimensionPixelSize(R.dimen.padding_bigger))
                    // The existing params are copied as LinearLayout params so their start and end
                    // margins can be set.
                    val fakeImageParams = LinearLayout.LayoutParams(fakeImage.layoutParams)
                    // For example, a padding of 15px gives a left icon marginEnd 15. A right icon
                    // gets marginStart 15 and marginEnd 7, because the integer division rounds
                    // down.
                    if (type == 0) {
                        fakeImageParams.marginEnd = padding
                    } else {
                        fakeImageParams.marginStart = padding
                        fakeImageParams.marginEnd = padding / 2
                    }
                    fakeImage.layoutParams = fakeImageParams
                    imageView = fakeImage

                    // -1 marks the attribute as absent, so an explicit 0 still applies as a max
                    // width.
                    val maxWidth = getDimensionPixelSize(R.styleable.SideIconText_it_maxWidth, -1)
                    if (maxWidth >= 0) {
                        val textView = findViewById<TextView>(R.id.button_text)
                        textView.maxWidth = maxWidth
                    }

                    // getString returns null when the attribute is unset, and setText then keeps
                    // the text from the layout.
                    setText(getString(R.styleable.SideIconText_it_text))
                    setColor(getColor(R.styleable.SideIconText_it_color, ContextCompat.getColor(context, R.color.white)))
                    // getDimension already returns pixels, which is why the unit passed is
                    // COMPLEX_UNIT_PX.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.styleable.SideIconText_it_textSize, this@SideIconText.resources.getDimension(R.dimen.text_small)))
                    setIconSize(getDimensionPixelSize(R.styleable.SideIconText_it_iconSize, this@SideIconText.resources.getDimensionPixelSize(R.dimen.button_icon_size)))
                    setIcon(getDrawable(R.styleable.SideIconText_it_icon))
                } catch (exception: Exception) {
                    Timber.e(exception)
                    CrashlyticsUtils.logException(exception)
                } finally {
                    recycle()
                }
            }
        }
    }

    fun setText(text: CharSequence?) {
        text?.let {
            findViewById<TextView>(R.id.button_text).text = it
        }
    }

    fun setIcon(@DrawableRes resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setIcon(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    /**
     * A single color tints both the icon and the text.
     */
    fun setColor(@ColorInt color: Int?) {
        color?.let {
            imageView.setColorFilter(it)
            findViewById<TextView>(R.id.button_text).setTextColor(it)
        }
    }

    fun setTextSize(unit: Int, dimension: Float?) {
        dimension?.let {
            findViewById<TextView>(R.id.button_text).setTextSize(unit, dimension)
        }
    }

    /**
     * The existing params are changed in place without being reassigned. The new size takes effect
     * on the next layout pass, which follows init.
     */
    fun setIconSize(dimension: Int?) {
        dimension?.let {
            val params = imageView.layoutParams
            params.height = it
            params.width = it
        }
    }
}
