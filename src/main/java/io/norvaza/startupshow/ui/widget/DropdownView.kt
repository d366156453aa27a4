/*
 * A view combining a label and an icon. At construction it reads the text, text size, maximum text
 * width, icon size, icon margins, colour and icon from XML attributes. The imageView field is
 * assigned only inside that attribute block, and all icon, colour and icon-size setters go through
 * it. Text setters look up the label by id on each call. One setTextSize overload turns
 * auto-sizing off before setting a pixel size; the other only sets the size.
 */
package io.norvaza.startupshow.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import io.norvaza.core.utils.CrashlyticsUtils
import io.norvaza.startupshow.R
import timber.log.Timber

class DropdownView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var imageView: ImageView

    init {
        inflate(context, R.layout.drop_down_item_layout, this)


        // Any exception while reading attributes is logged and reported, not thrown, and the typed
        // array is recycled in finally either way.
        context?.obtainStyledAttributes(attrs, R.styleable.DropdownView)?.let {
            try {

                imageView = findViewById<ImageView>(R.id.dropdown_icon).apply {
                    // The start margin comes from it_iconPadding and defaults to padding_small.
                    // The end margin is always padding_smaller.
                    val margin = it.getDimensionPixelSize(
                            R.styleable.DropdownView_it_iconPadding,
                            resources.getDimensionPixelSize(R.dimen.padding_small)
                    )
                    // New LinearLayout params are built from the current ones and assigned back,
                    // so the margins take effect through a fresh setLayoutParams.
                    val newParams = LayoutParams(layoutParams)
                    newParams.marginStart = margin
                    newParams.marginEnd = resources.getDimensionPixelSize(R.dimen.padding_smaller)
                    layoutParams = newParams
                }

                setText(it.getString(R.styleable.DropdownView_it_text))
                // The attribute value is already resolved to pixels, so COMPLEX_UNIT_PX applies it
                // without scaling it again. The default is text_small.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.getDimension(R.styleable.DropdownView_it_textSize, resources.getDimension(R.dimen.text_small)))

                // A value of -1 means the attribute is unset. Any value from 0 upward is applied
                // as the label's maxWidth.
                val maxTextWidth = it.getDimensionPixelSize(R.styleable.DropdownView_it_maxWidth,-1)
                if (maxTextWidth >= 0) {
                    findViewById<AccurateWidthTextView>(R.id.dropdown_text).maxWidth = maxTextWidth
                }

                val iconSize = it.getDimensionPixelSize(
                        R.styleable.DropdownView_it_iconSize,
                        resources.getDimensionPixelSize(R.dimen.button_icon_size)
                )
                // The default size is button_icon_size.
                setIconSize(iconSize)

                // The default colour is white.
                setColor(it.getColor(R.styleable.DropdownView_it_color, ContextCompat.getColor(context, R.color.white)))
                setIcon(it.getDrawable(R.styleable.DropdownView_it_icon))
            } catch (e: Exception) {
                Timber.e(e)
                CrashlyticsUtils.logException(e)
            } finally {
                it.recycle()
            }
        }
    }

    fun setText(text: CharSequence?) {
        text?.let {
            findViewById<AccurateWidthTextView>(R.id.dropdown_text).text = it
        }
    }

    fun setIcon(drawableRes: Int) {
        imageView.setImageResource(drawableRes)
    }

    fun setIcon(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    fun setColor(color: Int?) {
        color?.let { colorInt ->
            imageView.setColorFilter(color)
            findViewById<AccurateWidthTextView>(R.id.dropdown_text).setTextColor(colorInt)
        }
    }

    /**
     * A null dimension is ignored. The unit is a TypedValue COMPLEX_UNIT constant.
     */
    fun setTextSize(unit: Int, dimension: Float?) {
        dimension?.let {
            findViewById<AccurateWidthTextView>(R.id.dropdown_text).setTextSize(unit, it)
        }
    }

    fun setTextSize(dimension: Float) {
        // Auto-sizing is disabled first so that it does not override the fixed pixel size set
        // next.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(findViewById<AccurateWidthTextView>(R.id.dropdown_text), TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        findViewById<AccurateWidthTextView>(R.id.dropdown_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension)

    }

    fun setIconSize(dimension: Int?) {
        dimension?.let {
            // The existing params are changed in place, not reassigned, so no layout is requested
            // here. For example, 24 gives a 24×24 px icon at the next layout pass.
            imageView.layoutParams.height = it
            imageView.layoutParams.width = it
        }
    }
}

