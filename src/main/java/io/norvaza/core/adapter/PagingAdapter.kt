package io.norvaza.core.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * Pages items in through load(limit, offset): the first page when the list is attached, each next
 * one when its first placeholder row is drawn. While more may follow, a page of placeholder rows
 * stands after the loaded items.
 *
 * comparator tells whether two instances are the same item, for update and remove.
 */
abstract class PagingAdapter<T, VH : PagingAdapter.ViewHolder<T>>(
    private val limit: Int,
    private val comparator: (T, T) -> Boolean = { first, second -> first == second }
) : RecyclerView.Adapter<VH>(), IPagingAdapter<T> {

    private val loadedList = mutableListOf<T>()

    /**
     * The loaded items that passed filterFunction, in load order.
     */
    val dataList: List<T> get() = loadedList

    override var filterFunction: (T) -> Boolean = { true }

    private var onDataLoaded: (List<T>) -> Unit = {}

    /** Items taken from the source so far, filtered or not: the offset of the next page. */
    private var sourceCount = 0
    private var hasMore = true
    private var isLoading = false

    /** Raised by invalidate, so that pages asked for before it are dropped. */
    private var generation = 0

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The list shown: its screen (its fragment's view, or its activity) tells whether a page may
     * still change anything.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Loads `limit` items starting at `offset` and passes them to callback, on any thread.
     */
    abstract fun load(limit: Int, offset: Int, callback: (List<T>) -> Unit)

    override fun setOnDataLoaded(onDataLoaded: (List<T>) -> Unit) {
        this.onDataLoaded = onDataLoaded
    }

    override fun getItemCount(): Int = loadedList.size + if (hasMore) limit else 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        if (sourceCount == 0 && !isLoading) loadPage(0)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = loadedList.getOrNull(position)
        if (item != null) {
            holder.update(item)
        } else {
            // A recycled row must not keep the click of the item it showed before.
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener(null)
            holder.placeholder()
            if (!isLoading) loadPage(sourceCount)
        }
    }

    override fun invalidate() {
        generation++
        isLoading = false
        loadPage(0)
    }

    override fun update(item: T) {
        val index = loadedList.indexOfFirst { comparator(it, item) }
        if (index != -1) {
            loadedList[index] = item
            notifyItemChanged(index)
        }
    }

    override fun remove(item: T) {
        val index = loadedList.indexOfFirst { comparator(it, item) }
        if (index != -1) {
            loadedList.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    private fun loadPage(offset: Int) {
        isLoading = true
        val pageGeneration = generation
        load(limit, offset) { page ->
            // Applied on the main thread, after the current layout pass. A page that comes once the
            // list's screen is gone changes nothing: its callbacks would reach views that are gone.
            mainHandler.post {
                if (pageGeneration != generation) return@post
                val screen = recyclerView?.let { ViewTreeLifecycleOwner.get(it) }?.lifecycle
                if (screen?.currentState == Lifecycle.State.DESTROYED) isLoading = false else onPage(offset, page)
            }
        }
    }

    private fun onPage(offset: Int, page: List<T>) {
        isLoading = false
        if (offset == 0) loadedList.clear()
        loadedList.addAll(page.filter(filterFunction))
        sourceCount = offset + page.size
        hasMore = page.size >= limit
        notifyDataSetChanged()
        onDataLoaded(loadedList.toList())
    }

    /**
     * A row that shows either an item or, until its item is loaded, a placeholder.
     */
    abstract class ViewHolder<T>(
        @LayoutRes layoutId: Int,
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : AbsSimpleAdapter.ViewHolder<T>(layoutId, inflater, parent) {
        abstract fun placeholder()
    }
}
