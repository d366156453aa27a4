// Stand-in for the localization library's LocalizationActivity (com.akexorcist:localization), which
// no registry serves: written from the app's callers. The activity shows the language chosen in the
// app; setLanguage keeps a new choice, applies it to the application too, and recreates the activity.
package com.akexorcist.localizationactivity.ui

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

open class LocalizationActivity : AppCompatActivity {

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /** The language this activity was created in. */
    private lateinit var shownLanguage: Locale

    override fun attachBaseContext(newBase: Context) {
        shownLanguage = currentLanguage(newBase)
        super.attachBaseContext(LanguageSetting.wrap(newBase, shownLanguage))
    }

    override fun onResume() {
        super.onResume()
        // Another activity may have changed the language while this one was in the back stack.
        if (currentLanguage(this) != shownLanguage) recreate()
    }

    fun setLanguage(language: String) = setLanguage(Locale(language))

    /** Nothing happens when locale is the language already shown. */
    fun setLanguage(locale: Locale) {
        if (locale == currentLanguage(this)) return
        LanguageSetting.save(this, locale)
        LanguageSetting.update(applicationContext, locale)
        recreate()
    }

    private fun currentLanguage(context: Context) = LanguageSetting.current(context) {
        (context.applicationContext as? LocalizationApplication)?.getDefaultLanguage(context) ?: Locale.getDefault()
    }
}
