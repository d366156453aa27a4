package io.norvaza.core.utils

import android.content.Context
import java.io.File
import javax.inject.Inject

/**
 * Text kept in the app's cache directory under a key, e.g. a downloaded playlist, and the
 * clearing of that directory.
 */
class CacheUtils @Inject constructor(private val context: Context) {

    fun save(key: String, text: String) {
        file(key).writeText(text)
    }

    /** The text saved under key, or null when there is none. */
    fun load(key: String): String? = file(key).takeIf { it.isFile }?.readText()

    /** Deletes everything in the app's cache directories. */
    fun clear() {
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    // The key becomes a file name, so characters outside a safe set are replaced.
    private fun file(key: String) = File(context.cacheDir, key.replace(Regex("[^A-Za-z0-9._-]"), "_"))
}
