package io.norvaza.core.utils

import android.util.Log

/**
 * Reports caught exceptions. There is no crash reporting service here, so they go to the log.
 */
object CrashlyticsUtils {
    private const val TAG = "CrashlyticsUtils"

    fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.message.orEmpty(), throwable)
    }
}
