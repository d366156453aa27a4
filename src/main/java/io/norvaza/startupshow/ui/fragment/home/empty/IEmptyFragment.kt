/*
 * Declares one settable callback, onEmptyData, that takes no arguments and returns nothing.
 */
package io.norvaza.startupshow.ui.fragment.home.empty

interface IEmptyFragment {
    var onEmptyData: () -> Unit
}
