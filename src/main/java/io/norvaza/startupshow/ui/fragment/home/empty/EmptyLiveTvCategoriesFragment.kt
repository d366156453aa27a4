/*
 * Empty state for live TV categories. It sets its own title and subtitle, labels the button "go to
 * settings" and opens settings when the button is tapped. On refresh it hides the whole layout
 * when there is no connection.
 */
package io.norvaza.startupshow.ui.fragment.home.empty

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import io.norvaza.core.utils.NetworkUtils
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.NavigationUtils

class EmptyLiveTvCategoriesFragment : EmptyFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title_empty_textView).text =
            resources.getString(R.string.message_empty_livetv_categories_title)
        requireView().findViewById<TextView>(R.id.subtitle_empty_textView).text =
            resources.getString(R.string.message_empty_livetv_categories_subtitle)
    }

    override fun getButtonText() = resources.getString(R.string.go_to_settings)

    override fun refresh() {
        super.refresh()
        requireView().findViewById<ConstraintLayout>(R.id.empty_fragment_layout).visibility =
            if (NetworkUtils.isConnected(requireContext())) View.VISIBLE else View.GONE
    }

    override fun onBtnClick() {
        // Nothing happens when the fragment is not attached to a context.
        context?.let { NavigationUtils.gotoSettings(it) }

    }
}
