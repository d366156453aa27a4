/*
 * Tests that TableRecyclerView keeps its header and every row's cell list at the same sideways
 * offset, also for rows bound later and after updates. Guide serves all four adapter roles and
 * records its binds. The table is laid out in a 300 by 400 view. Child 0 is the header layout,
 * whose child 1 is the header list. Child 1 is the row list, and child 1 of each row is that row's
 * cell list. offset() turns a list's first visible position into pixels using Guide's widths, and
 * assertInStep compares that offset across the lists.
 */
package io.norvaza.tablerecyclerview

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.tablerecyclerview.utils.ITableCornerViewProvider
import io.norvaza.tablerecyclerview.utils.ITableHeaderItemAdapter
import io.norvaza.tablerecyclerview.utils.ITableItemAdapter
import io.norvaza.tablerecyclerview.utils.ITableRowsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The widgets need no app: a plain Application keeps the app's own start out of these tests.
@Config(application = Application::class)
class TableRecyclerViewTest {

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** 30 rows of 20 cells under 20 header cells; a column's width differs from its neighbours'. */
    private class Guide : ITableRowsAdapter<Holder>, ITableItemAdapter<Holder>, ITableCornerViewProvider<Holder>,
        ITableHeaderItemAdapter<Holder> {
        val leftBinds = mutableListOf<Int>()
        var cellBinds = 0
        /**
         * Widths cycle 50, 75, 100 by column, so a list that drifts by whole columns shows a
         * different offset.
         */
        fun width(column: Int) = 50 + 25 * (column % 3)
        fun cell(parent: ViewGroup, width: Int) = Holder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(width, 40) })
        override fun getRowCount() = 30
        override fun getLeftView(parent: ViewGroup) = cell(parent, 80)
        override fun onLeftViewUpdated(holder: Holder, rowNumber: Int) { leftBinds += rowNumber }
        /**
         * Cells and headers are created with width 0 and get their width at bind time, because a
         * recycled holder may show another column.
         */
        override fun onCreateRowItemViewHolder(parent: ViewGroup, viewType: Int) = cell(parent, 0)
        override fun getRowItemCount(rowNumber: Int) = 20
        override fun onBindRowItemViewHolder(holder: Holder, row: Int, column: Int) {
            cellBinds++
            holder.itemView.layoutParams.width = width(column)
        }
        override fun getCornerView(parent: ViewGroup) = cell(parent, 80)
        override fun getHeaderItemCount() = 20
        override fun onCreateHeader(parent: ViewGroup, viewType: Int) = cell(parent, 0)
        override fun onBindHeader(holder: Holder, column: Int) { holder.itemView.layoutParams.width = width(column) }
    }

    private val guide = Guide()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Property initializers run in order for each test, so the table is built and laid out before
     * the three properties below read its children.
     */
    private val table = TableRecyclerView(activity, null).apply {
        setHeaderAdapter(guide, guide)
        setItemAdapter(guide, guide)
        // The view is 300 wide, narrower than the 20 columns, so the rows scroll sideways. At 40
        // px a row, 400 high shows about 10 of the 30 rows, so scrolling down binds new ones.
        activity.setContentView(this, ViewGroup.LayoutParams(300, 400))
        idle()
    }
    private val headerLayout = table.getChildAt(0)
    private val header = (headerLayout as LinearLayout).getChildAt(1) as RecyclerView
    private val rows = table.getChildAt(1) as RecyclerView

    /**
     * Runs the main looper's queued tasks, such as layout after a scroll or an update.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rowCells() = (0 until rows.childCount).map { (rows.getChildAt(it) as LinearLayout).getChildAt(1) as RecyclerView }

    /** The sideways offset in pixels that a list shows. */
    private fun RecyclerView.offset(): Int {
        val layoutManager = layoutManager as LinearLayoutManager
        val first = layoutManager.findFirstVisibleItemPosition()
        // For an offset of 330: columns 0 to 3 add up to 275 and column 4 ends at 350, so position
        // 4 is first, with left at 275 - 330 = -55. That gives 275 + 55 = 330.
        return (0 until first).sumOf { guide.width(it) } - layoutManager.findViewByPosition(first)!!.left
    }

    private fun assertInStep(offset: Int) {
        // Requires enough rows to be checked, so that the check cannot pass with almost no rows.
        assertTrue(rows.childCount > 5)
        (listOf(header).filter { it.isShown } + rowCells()).forEach { assertEquals(offset, it.offset()) }
    }

    @Test
    fun `header and rows scroll sideways together, also rows that come into view later`() {
        rowCells()[0].scrollBy(330, 0)
        assertInStep(330)

        // 800 px moves down by about 20 rows, so the rows now shown were bound after the sideways
        // scroll and must start at 330 too.
        rows.scrollBy(0, 800)
        idle()
        assertInStep(330)

        // Scrolling the header must move all the rows back, to 330 - 100 = 230.
        header.scrollBy(-100, 0)
        assertInStep(230)
    }

    @Test
    fun `a new table starts at the start with the header as asked, new data keeps the place and shows the header`() {
        header.scrollBy(200, 0)
        // The header was scrolled to 200, but a new table must start at 0. The hidden header is
        // left out of assertInStep by the isShown filter.
        table.updateTable(showHeader = false)
        idle()
        assertEquals(View.GONE, headerLayout.visibility)
        assertInStep(0)

        rowCells()[1].scrollBy(150, 0)
        // After updateData, the 150 offset from the row scroll must stay, and the header must be
        // shown again.
        table.updateData()
        idle()
        assertEquals(View.VISIBLE, headerLayout.visibility)
        assertInStep(150)

        // Only the left cell is bound again for a changed row; an unknown row is skipped.
        guide.leftBinds.clear()
        val cellBinds = guide.cellBinds
        table.updateLeftHolder(2)
        // -1 is not a row and must bind nothing.
        table.updateLeftHolder(-1)
        idle()
        assertEquals(listOf(2), guide.leftBinds)
        // An unchanged cell count shows that updateLeftHolder did not rebind any row's cells.
        assertEquals(cellBinds, guide.cellBinds)
    }
}
