package io.norvaza.tablerecyclerview.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The fixed cell above the left column and beside the header. */
interface ITableCornerViewProvider<VH : RecyclerView.ViewHolder> {

    fun getCornerView(parent: ViewGroup): VH
}
