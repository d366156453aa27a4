package io.norvaza.core.adapter

/**
 * A list adapter that loads its items page by page.
 */
interface IPagingAdapter<T> {
    /**
     * Only loaded items that pass this filter are shown.
     */
    var filterFunction: (T) -> Boolean

    /**
     * Loads the items again from the first page; the rows shown stay until it arrives.
     */
    fun invalidate()

    /**
     * Redraws the loaded item that matches this one, taking this instance in its place.
     */
    fun update(item: T)

    fun remove(item: T)

    /**
     * Called with all the items shown so far after every page load.
     */
    fun setOnDataLoaded(onDataLoaded: (List<T>) -> Unit)
}
