package io.norvaza.tablerecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.DimenRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.tablerecyclerview.utils.ITableCornerViewProvider
import io.norvaza.tablerecyclerview.utils.ITableHeaderItemAdapter
import io.norvaza.tablerecyclerview.utils.ITableItemAdapter
import io.norvaza.tablerecyclerview.utils.ITableRowsAdapter

/**
 * A table: a fixed corner beside a header row, over a vertical list of rows. Each row holds a
 * fixed left cell and a sideways list of cells of their own widths. The header and every row share
 * one sideways offset in pixels, so a cell stays under the header cell that starts where it does.
 */
class TableRecyclerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val cornerLayout = FrameLayout(context)
    private val headerList = RecyclerView(context)
    private val headerLayout = LinearLayout(context)
    private val rowList = RecyclerView(context)
    private val cellPool = RecyclerView.RecycledViewPool().apply { setMaxRecycledViews(0, MAX_POOLED_CELLS) }

    /** The sideways offset in pixels of the header and every row. */
    private var offsetX = 0
    private var isSyncing = false

    init {
        orientation = VERTICAL
        headerLayout.addView(cornerLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        headerLayout.addView(headerList, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(headerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(rowList, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        setUpSideways(headerList)
        rowList.layoutManager = LinearLayoutManager(context)
        rowList.itemAnimator = null
        // The bottom padding leaves room for a panel over the table, under which the rows still scroll.
        rowList.clipToPadding = false
    }

    @Suppress("UNCHECKED_CAST")
    fun setHeaderAdapter(corner: ITableCornerViewProvider<*>, header: ITableHeaderItemAdapter<*>) {
        cornerLayout.removeAllViews()
        cornerLayout.addView((corner as ITableCornerViewProvider<RecyclerView.ViewHolder>).getCornerView(cornerLayout).itemView)
        headerList.adapter = HeaderAdapter(header as ITableHeaderItemAdapter<RecyclerView.ViewHolder>)
    }

    @Suppress("UNCHECKED_CAST")
    fun setItemAdapter(rows: ITableRowsAdapter<*>, items: ITableItemAdapter<*>) {
        cellPool.clear()
        rowList.adapter = RowsAdapter(
            rows as ITableRowsAdapter<RecyclerView.ViewHolder>,
            items as ITableItemAdapter<RecyclerView.ViewHolder>
        )
    }

    /** [bottomPadding] is a dimension resource id. */
    fun setRecyclerViewPadding(@DimenRes bottomPadding: Int) {
        rowList.setPadding(
            rowList.paddingLeft,
            rowList.paddingTop,
            rowList.paddingRight,
            resources.getDimensionPixelSize(bottomPadding)
        )
    }

    fun scrollToTop() {
        rowList.smoothScrollToPosition(0)
    }

    /** Rebinds only the left cell of [row], e.g. for a changed favourite mark; a row out of range is skipped. */
    fun updateLeftHolder(row: Int) {
        rowList.adapter?.takeIf { row in 0 until it.itemCount }?.notifyItemChanged(row, LEFT_ONLY)
    }

    /** The same table with changed data (and maybe times): the header shows, the scroll position stays. */
    fun updateData() {
        headerLayout.isVisible = true
        headerList.adapter?.notifyDataSetChanged()
        rowList.adapter?.notifyDataSetChanged()
        align(headerList)
    }

    /**
     * A new table: back to the first row and the start of the header. While it is empty or loading,
     * callers hide the header; [updateData] shows it again.
     */
    fun updateTable(showHeader: Boolean = true) {
        headerLayout.isVisible = showHeader
        offsetX = 0
        headerList.adapter?.notifyDataSetChanged()
        rowList.adapter?.notifyDataSetChanged()
        align(headerList)
        rowList.scrollToPosition(0)
    }

    private fun setUpSideways(list: RecyclerView) {
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.itemAnimator = null
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A finger on one list stops a fling that another list still drives.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    sidewaysLists().filter { it !== recyclerView }.forEach { it.stopScroll() }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isSyncing || dx == 0) return
                offsetX += dx
                isSyncing = true
                sidewaysLists().filter { it !== recyclerView }.forEach { it.scrollBy(dx, 0) }
                isSyncing = false
            }
        })
    }

    private fun sidewaysLists(): List<RecyclerView> =
        listOf(headerList) + (0 until rowList.childCount).map {
            (rowList.getChildViewHolder(rowList.getChildAt(it)) as RowHolder).cells
        }

    /**
     * Puts a sideways list at the shared offset. Cell widths are known only once bound, so the list
     * lays out from its first cell, shifted left by the offset.
     */
    private fun align(list: RecyclerView) {
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, -offsetX)
    }

    private class HeaderAdapter(
        private val header: ITableHeaderItemAdapter<RecyclerView.ViewHolder>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = header.getHeaderItemCount()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            header.onCreateHeader(parent, viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            header.onBindHeader(holder, position)
    }

    private class CellAdapter(
        private val items: ITableItemAdapter<RecyclerView.ViewHolder>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var row = RecyclerView.NO_POSITION

        override fun getItemCount(): Int = if (row < 0) 0 else items.getRowItemCount(row)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            items.onCreateRowItemViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            items.onBindRowItemViewHolder(holder, row, position)
    }

    private class RowHolder(
        layout: LinearLayout,
        val left: RecyclerView.ViewHolder,
        val cells: RecyclerView,
        val cellAdapter: CellAdapter
    ) : RecyclerView.ViewHolder(layout)

    private inner class RowsAdapter(
        private val rows: ITableRowsAdapter<RecyclerView.ViewHolder>,
        private val items: ITableItemAdapter<RecyclerView.ViewHolder>
    ) : RecyclerView.Adapter<RowHolder>() {

        override fun getItemCount(): Int = rows.getRowCount()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val layout = LinearLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            val left = rows.getLeftView(layout)
            val cellAdapter = CellAdapter(items)
            val cells = RecyclerView(parent.context).apply {
                setUpSideways(this)
                setRecycledViewPool(cellPool)
                adapter = cellAdapter
            }
            layout.addView(left.itemView)
            layout.addView(cells, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            return RowHolder(layout, left, cells, cellAdapter)
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) = onBindViewHolder(holder, position, mutableListOf())

        override fun onBindViewHolder(holder: RowHolder, position: Int, payloads: MutableList<Any>) {
            rows.onLeftViewUpdated(holder.left, position)
            if (payloads.isNotEmpty()) return
            holder.cellAdapter.row = position
            holder.cellAdapter.notifyDataSetChanged()
            align(holder.cells)
        }

        /** A row back from the cache isn't bound again, and may have missed the sideways scrolls. */
        override fun onViewAttachedToWindow(holder: RowHolder) = align(holder.cells)
    }

    private companion object {
        const val LEFT_ONLY = "left only"
        const val MAX_POOLED_CELLS = 64
    }
}
