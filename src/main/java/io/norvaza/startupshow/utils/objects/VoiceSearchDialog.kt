/*
 * Keeps at most one voice search dialog showing and passes volume values to it for animation,
 * through the dialog field from AbsDialogManager.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context
import io.norvaza.core.utils.isTrue

object VoiceSearchDialog : AbsDialogManager() {

    fun showVoiceSearchDialog(
        context: Context,
        onDismiss: () -> Unit
    ) {
        if (dialog?.isShowing.isTrue())
            return
        val dialog = io.norvaza.startupshow.ui.dialog.VoiceSearchDialog(context)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener { onDismiss.invoke() }
        dialog.show()
        this.dialog = dialog
    }

    /**
     * Does nothing when no dialog is stored or the stored one is of another type.
     */
    fun animateVoiceInput(volume: Float) {
        (dialog as? io.norvaza.startupshow.ui.dialog.VoiceSearchDialog)?.animateVolume(volume)
    }
}
