/*
 * Pads the items of a vertical RecyclerView with fixed top, bottom, left and right gaps. The first
 * item's top gap and the last item's bottom gap use their own values.
 */
package io.norvaza.startupshow.ui.decorations

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class VerticalListItemDecoration(
    private val spaceTop: Int = 0,
    private val spaceBottom: Int = 0,
    private val spaceStart: Int = 0,
    private val spaceEnd: Int = 0,
    private val spaceFirstTop: Int = 0,
    private val spaceLastBottom: Int = 0
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) {
            spaceFirstTop
        } else {
            spaceTop
        }
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        // Without an adapter, no item counts as last. With 5 items, position 4 gets
        // spaceLastBottom.
        outRect.bottom = if (adapter != null && childAdapterPosition == adapter.itemCount - 1) {
            spaceLastBottom
        } else {
            spaceBottom
        }
        outRect.left = spaceStart
        outRect.right = spaceEnd
    }
}
