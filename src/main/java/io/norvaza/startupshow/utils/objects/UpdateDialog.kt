/*
 * Shows the app update prompt and then a download progress dialog, both kept in the dialog field
 * inherited from AbsDialogManager. Because that one field is shared, the prompt is skipped while
 * either dialog is showing, and showing progress dismisses and replaces whatever dialog is open.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.isTrue
import io.norvaza.startupshow.R

object UpdateDialog : AbsDialogManager() {

    fun showUpdateDialog(
        context: Context,
        onAgree: () -> Boolean
    ) {
        if (dialog?.isShowing.isTrue())
            return
        val dialog = AlertDialog.Builder(context, R.style.AppTheme_PopUp)
            .setTitle(R.string.update_app_title)
            .setMessage(R.string.update_app_subtitle)
            .setPositiveButton(R.string.button_download, null)
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
        dialog.setOnShowListener {
            BrandingUtils.color?.let {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it)
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(it)
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(it)
            }
            // The positive button was built with a null listener and gets this handler only once
            // shown, so a tap closes the dialog only when onAgree returns true; returning false
            // keeps the prompt open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val shouldDismiss = onAgree.invoke()
                if (shouldDismiss)
                    dialog.dismiss()
            }
        }
        dialog.show()
        this.dialog = dialog
    }

    fun showUpdateProgressDialog(context: Context) {
        if (dialog?.isShowing.isTrue())
            // Replacing rather than returning lets the progress dialog take over from the update
            // prompt after the user agrees.
            dialog?.dismiss()
        dialog = Alert(context)
            .setTitle(context.getString(R.string.update_app_download_title, context.getString(R.string.app_name)))
            .setView(R.layout.dialog_update_progress)
            .setCancelable(false)
            .show()
    }
}
