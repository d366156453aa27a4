package io.norvaza.toggleview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of bordered choices, one of them selected: its circle is filled with the border colour,
 * the others' with their circle colour. Sizes are in pixels.
 */
class CheckLineView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var items: List<CheckItem> = emptyList()
    private var selected = -1
    private var itemSpace = 0
    private var radius = 0f

    init {
        orientation = HORIZONTAL
    }

    /** Applies to the next [setItemList]. */
    fun setItemSpace(space: Int) {
        itemSpace = space
    }

    /** Applies to the next [setItemList]. */
    fun setRadius(radius: Float) {
        this.radius = radius
    }

    fun setItemList(items: List<CheckItem>, selectedIndex: Int) {
        this.items = items
        removeAllViews()
        items.forEachIndexed { index, item ->
            addView(itemView(index, item), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                if (index > 0) marginStart = itemSpace
            })
        }
        setSelectedItem(selectedIndex)
    }

    /** Marks the item without calling its click callback, so a declined choice can be put back. */
    fun setSelectedItem(index: Int) {
        selected = index
        items.forEachIndexed { i, item ->
            val view = getChildAt(i) as TextView
            view.isSelected = i == index
            val circleSize = (view.textSize * 0.8f).toInt()
            val circle = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setSize(circleSize, circleSize)
                setColor(if (i == index) item.checkItemBorderColor else item.checkItemCircleColor)
            }
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(circle, null, null, null)
        }
    }

    private fun itemView(index: Int, item: CheckItem) = TextView(context).apply {
        text = item.checkItemText
        setTextSize(TypedValue.COMPLEX_UNIT_PX, item.checkItemTextSize)
        setTextColor(item.checkItemTextColor)
        gravity = Gravity.CENTER_VERTICAL
        val padding = item.checkItemTextSize.toInt() / 2
        setPadding(padding, padding, padding, padding)
        compoundDrawablePadding = padding
        background = GradientDrawable().apply {
            cornerRadius = radius
            setStroke(maxOf(1, padding / 4), item.checkItemBorderColor)
        }
        // Choosing the selected item again changes nothing and calls nothing.
        setOnClickListener {
            if (index != selected) {
                setSelectedItem(index)
                item.onCheckItemClick(item)
            }
        }
    }
}
