package io.norvaza.startupshow.ui.fragment.base

/**
 * A section that its parent screen shows only once it has something to show.
 */
interface VisibleFragment {
    var visibility: Boolean
}
