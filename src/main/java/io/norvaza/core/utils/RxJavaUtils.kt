package io.norvaza.core.utils

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

object RxJavaUtils {
    /**
     * Errors that reach no subscriber, e.g. a request failing after its screen was closed, are
     * logged instead of crashing the app.
     */
    fun initErrorHandler() {
        RxJavaPlugins.setErrorHandler { error ->
            CrashlyticsUtils.logException((error as? UndeliverableException)?.cause ?: error)
        }
    }
}
