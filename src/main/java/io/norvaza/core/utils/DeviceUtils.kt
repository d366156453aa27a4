/*
 * Tells whether the app runs on a television.
 */
package io.norvaza.core.utils

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

object DeviceUtils {
    fun isTV(context: Context): Boolean {
        // Without a UI mode service, only the leanback check decides.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Either sign is enough: TV UI mode, or the leanback feature.
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}
