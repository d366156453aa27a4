package io.norvaza.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a plain list. Subclasses only create their view holders; binding, click callbacks and
 * updates live here.
 */
abstract class AbsSimpleAdapter<T, VH : AbsSimpleAdapter.ViewHolder<T>> : RecyclerView.Adapter<VH>(), IAdapter<T> {

    val dataList: MutableList<T> = mutableListOf()

    val data: List<T> get() = dataList

    private var onClickListener: (T) -> Unit = {}

    private var onLongClickListener: (T) -> Unit = {}

    fun setOnClickListener(onClick: (T) -> Unit) {
        onClickListener = onClick
    }

    fun setOnLongClickListener(onLongClick: (T) -> Unit) {
        onLongClickListener = onLongClick
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = dataList[position]
        holder.update(item)
        // The item is captured at bind time, so a click reports the row as it was drawn.
        holder.setOnClickListener { onClickListener(item) }
        holder.setOnLongClickListener { onLongClickListener(item) }
    }

    open fun update(data: List<T>) {
        // Copied first: the new list may be this adapter's own data.
        val items = data.toList()
        dataList.clear()
        dataList.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Puts the item in place of the equal one and redraws that row; an item not in the list is
     * ignored.
     */
    fun updateItem(item: T) {
        val index = dataList.indexOf(item)
        if (index != -1) {
            dataList[index] = item
            notifyItemChanged(index)
        }
    }

    abstract class ViewHolder<T>(
        @LayoutRes layoutId: Int,
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(layoutId, parent, false)) {

        abstract fun update(item: T)

        open fun setOnClickListener(onClick: () -> Unit) {
            itemView.setOnClickListener { onClick() }
        }

        open fun setOnLongClickListener(onLongClick: () -> Unit) {
            itemView.setOnLongClickListener {
                onLongClick()
                true
            }
        }
    }
}
