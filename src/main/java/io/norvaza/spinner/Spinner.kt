package io.norvaza.spinner

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import androidx.appcompat.widget.AppCompatTextView

/**
 * A dropdown of strings: shows the selected item and opens the list under itself on a click.
 *
 * As with the platform spinner, the item-selected listener is called once the selection has
 * settled, on a later turn of the main loop, for a choice of the user, a selection set in code
 * and the selection that new data keeps. Callers rely on that: they set the listener after the
 * data and the selection, and let that callback load the first or the restored item.
 */
class Spinner(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    val data: List<String> get() = items

    /** -1 while there is no data. */
    val selectedItem: Int get() = selected

    private var items: List<String> = emptyList()
    private var selected = -1
    private var onItemSelected: ((View, Int) -> Unit)? = null
    private var dropDownItemBackground: Drawable? = null
    private var isNotifyPending = false
    private val popup = ListPopupWindow(context)

    init {
        isClickable = true
        popup.anchorView = this
        popup.isModal = true
        popup.setOnItemClickListener { _, _, position, _ ->
            setSelectedItem(position)
            popup.dismiss()
        }
    }

    /** The selection is kept while it is in range of the new data, else the first item is selected. */
    fun setData(items: List<String>) {
        this.items = items.toList()
        selected = if (selected in this.items.indices) selected else if (this.items.isEmpty()) -1 else 0
        showSelected()
    }

    /**
     * -1 selects nothing, and no callback follows (Settings: no value saved). Another index out of
     * range leaves the selection as it is.
     */
    fun setSelectedItem(index: Int) {
        if (index !in items.indices && index != -1 || index == selected) return
        selected = index
        showSelected()
    }

    fun setOnItemSelectedListener(listener: (View, Int) -> Unit) {
        onItemSelected = listener
    }

    fun setDropDownItemBackground(drawable: Drawable) {
        dropDownItemBackground = drawable
    }

    /**
     * Under the name its callers use, a touch listener: it sees each touch before the spinner, and
     * returning true keeps the dropdown shut.
     */
    fun setOnClickListener(listener: OnTouchListener) = setOnTouchListener(listener)

    /** Opens the dropdown; a click while it is open changes nothing. */
    override fun performClick(): Boolean {
        super.performClick()
        if (items.isNotEmpty() && !popup.isShowing) {
            popup.setAdapter(object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                    super.getView(position, convertView, parent).apply {
                        // Each row gets its own copy, as one drawable can't take the bounds of several views.
                        dropDownItemBackground?.let { background = it.constantState?.newDrawable() ?: it }
                    }
            })
            popup.show()
            popup.setSelection(selected)
        }
        return true
    }

    private fun showSelected() {
        text = items.getOrNull(selected)?.let { "$it  \u25BE" } ?: ""
        if (isNotifyPending) return
        isNotifyPending = true
        // Several changes in one turn give one callback, with the selection they end at.
        post {
            isNotifyPending = false
            if (selected >= 0) onItemSelected?.invoke(this, selected)
        }
    }
}
