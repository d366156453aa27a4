// Stand-in for part of the localization library (com.akexorcist:localization), which no registry
// serves: where the in-app language is kept and how it reaches a context, shared by
// LocalizationApplication and LocalizationActivity. Written from the app's callers.
package com.akexorcist.localizationactivity.ui

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

internal object LanguageSetting {
    private const val PREFERENCES = "localization"
    private const val KEY_LANGUAGE = "language"

    /** The chosen language, else the application's default. */
    fun current(context: Context, default: () -> Locale): Locale =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
            ?.let { Locale.forLanguageTag(it) } ?: default()

    fun save(context: Context, locale: Locale) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANGUAGE, locale.toLanguageTag()).apply()
    }

    /** base with locale in its configuration; locale also becomes the process default, for formatting. */
    fun wrap(base: Context, locale: Locale): Context {
        Locale.setDefault(locale)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }

    /** Brings a context created before the change (the application's) to locale. */
    @Suppress("DEPRECATION")
    fun update(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
