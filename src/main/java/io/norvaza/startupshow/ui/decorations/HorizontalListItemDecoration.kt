/*
 * Spaces the items of a horizontal RecyclerView. Each item gets a start gap, except the first,
 * plus an end gap and fixed top and bottom gaps. Left and right swap when the context reports
 * right-to-left.
 */
package io.norvaza.startupshow.ui.decorations

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.norvaza.core.utils.isRtl

class HorizontalListItemDecoration(
    private val spaceStart: Int,
    private val spaceEnd: Int,
    private val spaceTop: Int = 0,
    private val spaceBottom: Int = 0
) : RecyclerView.ItemDecoration() {

    /**
     * Only the start gap is set; the end, top and bottom gaps are zero.
     */
    constructor(spaceHorizontal: Int) : this(spaceHorizontal, 0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // In left-to-right layouts the left edge gets the start gap and the right edge gets the
        // end gap; in right-to-left layouts the two are mirrored.
        outRect.left = view.context.getSpace(getStartSpace(view, parent), spaceEnd)
        outRect.right = view.context.getSpace(spaceEnd, getStartSpace(view, parent))
        outRect.top = spaceTop
        outRect.bottom = spaceBottom
    }

    private fun Context.getSpace(expectedSpace: Int, rtlSpace: Int): Int = if (isRtl) rtlSpace else expectedSpace

    /**
     * Position 0 gets no start gap, so the list begins flush with its edge.
     */
    private fun getStartSpace(view: View, parent: RecyclerView): Int {
        return if (parent.getChildAdapterPosition(view) == 0) {
            0
        } else {
            spaceStart
        }
    }
}
