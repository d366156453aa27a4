package io.norvaza.startupshow.ui.fragment.base

/**
 * A list screen that goes back to its first item when its bottom bar button is tapped again.
 */
interface ScrollableFragment {
    fun scrollToTop()
}
