// Stand-in for the localization library's LocalizationApplication (com.akexorcist:localization),
// which no registry serves: written from the app's callers. The application's resources use the
// language chosen in the app (kept by LanguageSetting), else getDefaultLanguage.
package com.akexorcist.localizationactivity.ui

import android.app.Application
import android.content.Context
import java.util.Locale

abstract class LocalizationApplication : Application() {

    /** The language used until one is chosen in the app. */
    abstract fun getDefaultLanguage(base: Context): Locale

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LanguageSetting.wrap(base, LanguageSetting.current(base) { getDefaultLanguage(base) }))
    }
}
