package io.norvaza.tablerecyclerview.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The header cells above the rows' cells, which scroll sideways with them. */
interface ITableHeaderItemAdapter<VH : RecyclerView.ViewHolder> {

    fun getHeaderItemCount(): Int

    fun onCreateHeader(parent: ViewGroup, viewType: Int): VH

    fun onBindHeader(holder: VH, column: Int)
}
