package io.norvaza.startupshow.ui.fragment.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes

/**
 * A screen that can reload its data in place: after a reconnect, and, unless refreshOnResume is
 * false, each time it comes back to the front (from a player, details or another app).
 */
abstract class AbsRefreshableFragment(
    @LayoutRes layoutId: Int,
    private val refreshOnResume: Boolean = true
) : AbsFragment(layoutId) {

    /**
     * A new view has just loaded its data, so the resume that follows needs no refresh.
     */
    private var isViewNew = false

    abstract fun refresh()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isViewNew = true
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (refreshOnResume && !isViewNew) refresh()
        isViewNew = false
    }
}
