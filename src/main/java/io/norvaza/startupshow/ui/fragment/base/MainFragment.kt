package io.norvaza.startupshow.ui.fragment.base

/**
 * A screen that a bottom bar button opens: the button is selected while it is on top.
 */
interface MainFragment
