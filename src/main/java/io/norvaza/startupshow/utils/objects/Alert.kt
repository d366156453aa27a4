/*
 * Builds app-themed alert dialogs whose buttons take the branding color once the dialog is shown.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context

import androidx.appcompat.app.AlertDialog

import io.norvaza.core.utils.BrandingUtils
import io.norvaza.startupshow.R

class Alert(context: Context, forceLtr: Boolean = false) :
    AlertDialog.Builder(context, if (forceLtr) R.style.AppTheme_PopUp_Ltr else R.style.AppTheme_PopUp) {

    override fun create(): AlertDialog {
        val b = super.create()
        // getButton can return null before the dialog is shown, so coloring waits for the show
        // listener; a null branding color keeps the theme's button colors.
        b.setOnShowListener {
            val brandingColor = BrandingUtils.color
            if (brandingColor != null) {
                b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(brandingColor)
                b.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(brandingColor)
                b.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(brandingColor)
            }
        }

        return b
    }
}
