/*
 * Base for empty-state screens. It sets up a navigate button whose label, visibility and action
 * come from subclasses, and tints it with the branding colour when one is set. Its empty image is
 * sized from the real display metrics on each resume and configuration change. View-model setup
 * and refresh do nothing here.
 */
package io.norvaza.startupshow.ui.fragment.home.empty

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.annotation.LayoutRes

import io.norvaza.core.utils.BrandingUtils
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment

abstract class EmptyFragment : AbsRefreshableFragment {
    /**
     * Uses the empty-favorite layout unless a subclass passes its own.
     */
    constructor() : super(R.layout.fragment_empty_favorite)

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    override fun initViewModels() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navigateBtn = requireView().findViewById<Button>(R.id.navigate_btn)
        navigateBtn.setOnClickListener { onBtnClick() }
        navigateBtn.text = getButtonText()
        // A null label hides the button completely.
        navigateBtn.visibility = if (getButtonText() != null) View.VISIBLE else View.GONE

        if (BrandingUtils.color != null) {
            navigateBtn.setBackgroundColor(BrandingUtils.color!!)
        }
    }

    override fun refresh() {
    }

    override fun onResume() {
        super.onResume()
        changeImageParams()
    }

    override fun initViews() {}
    abstract fun onBtnClick()
    abstract fun getButtonText(): String?
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeImageParams()
    }


    /**
     * On a 1080x1920 portrait display this gives width 360, bottom margin 640 and height 480. In
     * landscape at 1920x1080 it gives width 640, margin 360 and height 180.
     */
    private fun changeImageParams() {
        val layoutParams: ViewGroup.MarginLayoutParams =
            requireView().findViewById<ImageView>(R.id.empty_imageView).layoutParams as ViewGroup.MarginLayoutParams
        val displayMetrics = DisplayMetrics()

        // With no activity the metrics stay at zero, so width, margin and height all become 0.
        activity?.windowManager?.defaultDisplay?.getRealMetrics(displayMetrics)
        layoutParams.width = displayMetrics.widthPixels / 3
        layoutParams.setMargins(0, 0, 0, (displayMetrics.heightPixels / 3))

        val orientation = resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = displayMetrics.heightPixels / 6
        } else {
            layoutParams.height = displayMetrics.heightPixels / 4
        }
    }

}
