/*
 * Empty state for recent items with its own layout and no navigate button.
 */
package io.norvaza.startupshow.ui.fragment.home.empty

import android.os.Bundle
import android.view.View

import io.norvaza.startupshow.R

class EmptyRecentFragment : EmptyFragment(R.layout.layout_empty_recent) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base onViewCreated is not called, so the button is never configured. The only step
        // is to clear the loading state.
        handleLoading(false)
    }

    override fun onBtnClick() {
    }

    override fun getButtonText(): String? {
        return null
    }

}
