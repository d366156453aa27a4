package io.norvaza.core.datasource.utils

import android.content.Context
import io.norvaza.core.di.module.WebServiceModule
import javax.inject.Inject

/**
 * Typed values in the app's shared preferences. Numbers, booleans and strings are stored as
 * themselves; enums and other Serializable objects as JSON.
 */
class SharedPreferenceUtil @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "startupshow"
    }

    fun loadInt(key: String, default: Int): Int = preferences.getInt(key, default)

    fun loadBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    /** Null when nothing, or something of another type, is stored under the key. */
    fun <T> loadObject(key: String, clazz: Class<T>): T? {
        val stored = preferences.all[key] as? String ?: return null
        @Suppress("UNCHECKED_CAST")
        if (clazz == String::class.java) return stored as T
        return try {
            WebServiceModule.gson.fromJson(stored, clazz)
        } catch (e: RuntimeException) {
            null
        }
    }

    /** [commit] writes at once, so that a process killed right after keeps the value. */
    fun insertObject(key: String, value: Any, commit: Boolean) {
        val editor = preferences.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, WebServiceModule.gson.toJson(value))
        }
        if (commit) editor.commit() else editor.apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).commit()
    }
}
