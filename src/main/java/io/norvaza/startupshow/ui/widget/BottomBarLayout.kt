/*
 * A bottom navigation bar with four fixed items, each mapped to one Button value. A click on any
 * item goes through the replaceable onClick lambda, which by default calls enableButton. That call
 * paints all four items with the inactive colour, then paints the chosen one with the active
 * colour and records it in enabledButton. Colours start from resources, XML attributes can
 * override them, and a branding colour, when set, finally overrides the active colour. The
 * download item's badge can show a count.
 */
package io.norvaza.startupshow.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.startupshow.R

class BottomBarLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var activeColor: Int = ContextCompat.getColor(context, R.color.colorAccent)
    private var inactiveColor: Int = ContextCompat.getColor(context, R.color.gray_light)

    var enabledButton: Button? = null
        private set

    init {
        inflate(context, R.layout.bottom_bar_layout, this)
        context.obtainStyledAttributes(attrs, R.styleable.BottomBarLayout)?.let {
            activeColor =
                it.getColor(R.styleable.BottomBarLayout_bbl_activeColor, activeColor)
            inactiveColor =
                it.getColor(R.styleable.BottomBarLayout_bbl_inactiveColor, inactiveColor)

            it.recycle()
        }

        // Each lambda reads onClick when the click happens, not when the listener is set, so
        // replacing onClick later changes the behaviour of all four items.
        findViewById<BottomBarItemView>(R.id.home_button).setOnClickListener { onClick(Button.HOME) }
        findViewById<BottomBarItemView>(R.id.search_button).setOnClickListener { onClick(Button.SEARCH) }
        findViewById<BottomBarItemView>(R.id.download_button).setOnClickListener { onClick(Button.DOWNLOAD) }
        findViewById<BottomBarItemView>(R.id.more_button).setOnClickListener { onClick(Button.MORE) }

        // The branding colour wins over both the resource default and bbl_activeColor.
        activeColor = BrandingUtils.color ?: activeColor
    }

    /**
     * If a caller replaces this lambda, items are no longer highlighted on click unless the caller
     * also calls enableButton.
     */
    var onClick: (Button) -> Unit = { enableButton(it) }

    fun downloadingNotify(count: Int) {
        // For example, a count of 5 shows "5", while 0 or a negative count gives "" and hides the
        // badge.
        setNotifyText(Button.DOWNLOAD, if (count > 0) count.toString() else "")
    }

    fun setNotifyText(type: Button, text: String) {
        getButton(type).setNotifyText(text)
    }

    fun enableButton(type: Button) {
        // All items are reset first so that only one item carries the active colour.
        disableAll()
        enabledButton = type
        getButton(type).setColor(activeColor)

    }

    /**
     * This when is exhaustive over the enum, so a new value needs a branch here and a line in
     * disableAll.
     */
    private fun getButton(type: Button): BottomBarItemView {
        return when (type) {
            Button.HOME -> findViewById(R.id.home_button)
            Button.SEARCH -> findViewById(R.id.search_button)
            Button.DOWNLOAD -> findViewById(R.id.download_button)
            Button.MORE -> findViewById(R.id.more_button)
        }
    }

    private fun disableAll() {
        findViewById<BottomBarItemView>(R.id.home_button).setColor(inactiveColor)
        findViewById<BottomBarItemView>(R.id.search_button).setColor(inactiveColor)
        findViewById<BottomBarItemView>(R.id.download_button).setColor(inactiveColor)
        findViewById<BottomBarItemView>(R.id.more_button).setColor(inactiveColor)
    }

    enum class Button {
        HOME,
        SEARCH,
        DOWNLOAD,
        MORE
    }
}
