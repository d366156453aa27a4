package io.norvaza.tablerecyclerview.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The table's rows: how many, and each row's fixed left cell. */
interface ITableRowsAdapter<VH : RecyclerView.ViewHolder> {

    fun getRowCount(): Int

    fun getLeftView(parent: ViewGroup): VH

    fun onLeftViewUpdated(holder: VH, rowNumber: Int)
}
