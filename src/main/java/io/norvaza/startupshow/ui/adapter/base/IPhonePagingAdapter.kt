/*
 * Gives the paging adapter contract item click and long-click callbacks.
 */
package io.norvaza.startupshow.ui.adapter.base

import io.norvaza.core.adapter.IPagingAdapter

interface IPhonePagingAdapter<T> : IPagingAdapter<T> {
    var onClick: ((T) -> Unit)
    var onLongClick: ((T) -> Unit)
}
