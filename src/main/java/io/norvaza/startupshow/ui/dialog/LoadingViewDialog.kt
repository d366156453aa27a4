/*
 * Shows a fullscreen loading dialog and, only when a branding colour is set, tints its progress
 * bar's spinning drawable with that colour.
 */
package io.norvaza.startupshow.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ProgressBar
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.startupshow.R

class LoadingViewDialog(context: Context) : Dialog(context, R.style.AppTheme_FullscreenDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loading_dialog_layout)
        BrandingUtils.color?.let {
            // SRC_IN keeps the drawable's shape but paints every visible pixel in the branding
            // colour.
            findViewById<ProgressBar>(R.id.progress_bar).indeterminateDrawable.setColorFilter(it, PorterDuff.Mode.SRC_IN);
        }
    }
}
