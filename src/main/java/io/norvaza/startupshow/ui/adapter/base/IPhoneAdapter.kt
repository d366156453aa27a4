/*
 * Extends the adapter contract with item click and long-click callbacks.
 */
package io.norvaza.startupshow.ui.adapter.base

import io.norvaza.core.adapter.IAdapter

interface IPhoneAdapter<T> : IAdapter<T> {
    var onClick: ((T) -> Unit)
    var onLongClick: ((T) -> Unit)
}
