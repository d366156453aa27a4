package io.norvaza.core.utils

/**
 * The selected cell of a table whose rows have a header: the selected cell and the header of its
 * row are marked, whichever holders show them as rows are recycled.
 */
class SelectorUtils {

    interface ISelectable {
        var isSelected: Boolean
    }

    var selectedRow: Int? = null
        private set
    var selectedColumn: Int? = null
        private set

    // The holders bound last to each row header and cell, so a new selection can unmark the old.
    private val headers = mutableMapOf<Int, ISelectable>()
    private val items = mutableMapOf<Pair<Int, Int>, ISelectable>()

    fun select(holder: ISelectable, row: Int, column: Int) {
        selectedRow?.let { headers[it]?.isSelected = false }
        items[selectedRow to selectedColumn]?.isSelected = false
        selectedRow = row
        selectedColumn = column
        headers[row]?.isSelected = true
        items[row to column]?.isSelected = true
        holder.isSelected = true
    }

    fun bindLeftHeader(holder: ISelectable, row: Int) {
        headers.values.remove(holder)
        headers[row] = holder
        holder.isSelected = row == selectedRow
    }

    fun bindItem(holder: ISelectable, row: Int, column: Int) {
        items.values.remove(holder)
        items[row to column] = holder
        holder.isSelected = row == selectedRow && column == selectedColumn
    }

    fun deselectChannel() {
        selectedRow?.let { headers[it]?.isSelected = false }
        items[selectedRow to selectedColumn]?.isSelected = false
        selectedRow = null
        selectedColumn = null
    }
}
