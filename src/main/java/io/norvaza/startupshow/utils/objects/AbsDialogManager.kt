/*
 * Holds one nullable dialog for subclasses; destroyDialog dismisses it, clears the reference and
 * reports any exception.
 */
package io.norvaza.startupshow.utils.objects

import android.app.Dialog

import io.norvaza.core.utils.CrashlyticsUtils

abstract class AbsDialogManager {
    protected var dialog: Dialog? = null

    fun destroyDialog() {
        try {
            dialog?.dismiss()
            dialog = null
        }catch (ex: Exception) {
            CrashlyticsUtils.logException(ex)
        }
    }
}
