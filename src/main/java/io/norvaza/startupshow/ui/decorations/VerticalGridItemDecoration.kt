package io.norvaza.startupshow.ui.decorations

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.norvaza.core.utils.isRtl

/**
 * Puts spacing between the columns and between the rows of a grid, none on its outer edges (the
 * list's padding gives those). Every column keeps the same width: each item takes its share of the
 * gaps on either side. spanCount must be the layout manager's.
 */
class VerticalGridItemDecoration(
    private val spacing: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // E.g. 3 columns and 12 px: 0|8, 4|4, 8|0, so each column loses 8 px.
        val start = column * spacing / spanCount
        val end = spacing - (column + 1) * spacing / spanCount
        // Columns run from the right under RTL.
        outRect.left = if (view.context.isRtl) end else start
        outRect.right = if (view.context.isRtl) start else end
        outRect.top = if (position >= spanCount) spacing else 0
        outRect.bottom = 0
    }
}
