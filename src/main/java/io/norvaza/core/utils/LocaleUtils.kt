package io.norvaza.core.utils

import java.util.Locale

object LocaleUtils {
    /** The device locale the process started with. */
    var defaultLocale: Locale = Locale.getDefault()

    /** The language chosen in the app, or null for the device's. */
    var locale: Locale? = null

    /**
     * Keeps locale as the app's choice and applies it through setLanguage, or the device locale
     * when there is no choice.
     */
    fun updateLocale(setLanguage: (Locale) -> Unit, locale: Locale?) {
        this.locale = locale
        setLanguage(locale ?: defaultLocale)
    }
}
