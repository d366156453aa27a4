package io.norvaza.core.utils

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

object UpdateUtils {
    private const val PLAY_STORE_UPDATE_REQUEST_CODE = 1001

    /**
     * Compares versions part by part, a missing part counting as 0: [1, 8, 10] is newer than
     * [1, 8, 2], and [1, 8] equals [1, 8, 0].
     */
    fun shouldUpdate(latest: List<Int>, current: List<Int>): Boolean {
        for (index in 0 until maxOf(latest.size, current.size)) {
            val latestPart = latest.getOrElse(index) { 0 }
            val currentPart = current.getOrElse(index) { 0 }
            if (latestPart != currentPart) return latestPart > currentPart
        }
        return false
    }

    /**
     * Asks the Play Store for an update of this app and, when one may be installed at once, starts
     * its update screen. Without the store there is no update.
     */
    fun updateWithPlayStore(activity: Activity) {
        val manager = AppUpdateManagerFactory.create(activity)
        manager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    manager.startUpdateFlowForResult(
                        info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                        PLAY_STORE_UPDATE_REQUEST_CODE
                    )
                }
            }
            .addOnFailureListener { CrashlyticsUtils.logException(it) }
    }
}
