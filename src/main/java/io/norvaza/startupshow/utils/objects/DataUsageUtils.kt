/*
 * Decides whether a network action may go ahead, given the current connection and the user's
 * mobile data preference. checkMobileDataUsage reads the connection type, then either calls
 * onProceed at once or shows a warning, restriction or disconnected dialog on the activity. The
 * private mappers turn the pressed button into a ReactionType, and callers act on the ReactionType
 * they receive.
 */
package io.norvaza.startupshow.utils.objects

import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.data.enumes.MobileNetworkType
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.LinkActivity
import io.norvaza.startupshow.ui.activity.base.AbsActivity

object DataUsageUtils {

    /**
     * Process-wide preference read on every check, so assigning it changes later calls; it starts
     * from the repository default.
     */
    var mobileNetworkType: MobileNetworkType = SettingsRepository.DEFAULT_MOBILE_NETWORK_TYPE

    fun checkMobileDataUsage(
        activity: AbsActivity,
        actionType: ActionType,
        connectivityCheckType: ConnectivityCheckType,
        onProceed: (ReactionType) -> Unit
    ) {
        // Mobile connections consult the preference, disconnected ones consult the check type, and
        // WiFi or unknown connections proceed directly.
        when (NetworkUtils.getConnectionType(activity)) {
            NetworkUtils.ConnectionType.MOBILE -> {
                when (mobileNetworkType) {
                    MobileNetworkType.WIFI_ONLY -> {
                        // Restriction dialog: its negative button maps to OK rather than CANCEL.
                        activity.showMobileDataRestriction { type ->
                            onProceed(getReactionType(type, true))
                        }
                    }
                    MobileNetworkType.ALWAYS_ASK -> {
                        // Only the confirmation text differs between the player and download
                        // warnings.
                        when (actionType) {
                            ActionType.PLAYER -> {
                                activity.showMobileDataWarning(
                                    R.string.mobile_data_warning_confirm_player
                                ) { type ->
                                    onProceed(getReactionType(type))
                                }
                            }

                            ActionType.DOWNLOAD -> {
                                activity.showMobileDataWarning(
                                    R.string.mobile_data_warning_confirm_download
                                ) { type ->
                                    onProceed(getReactionType(type))
                                }
                            }
                        }
                    }
                    MobileNetworkType.ALLOW_MOBILE_DATA -> {
                        onProceed(ReactionType.ALLOW_MOBILE_DATA)
                    }
                }
            }

            NetworkUtils.ConnectionType.DISCONNECTED -> {
                when (connectivityCheckType) {
                    ConnectivityCheckType.DOWNLOADS -> {
                        // Outside LinkActivity, the disconnected dialog's positive button leads to
                        // downloads.
                        if (activity is LinkActivity) {
                            showDataErrorAlert(activity, onProceed)
                        } else {
                            activity.showDisconnectedWarning { type ->
                                onProceed(getDisconnectedReactionType(type))
                            }
                        }
                    }

                    ConnectivityCheckType.WARNING -> {
                        showDataErrorAlert(activity, onProceed)
                    }

                    // Skipping the check reports USING_WIFI, as if a connection existed.
                    ConnectivityCheckType.DO_NOT_CHECK -> {
                        onProceed(ReactionType.USING_WIFI)
                    }
                }
            }

            // UNKNOWN is treated like WiFi, so no warning is shown.
            NetworkUtils.ConnectionType.WIFI,
            NetworkUtils.ConnectionType.UNKNOWN -> {
                onProceed(ReactionType.USING_WIFI)
            }
        }
    }

    private fun showDataErrorAlert(activity: AbsActivity, onProceed: (ReactionType) -> Unit) {
        // When errorDialog is null, nothing is shown.
        activity.errorDialog?.showDataErrorAlert(
            activity,
            DataErrorType.ConnectionError
        )
    }

    /**
     * Maps a warning or restriction button, for example NEUTRAL to GOTO_SETTINGS, and NEGATIVE to
     * OK when isRestrictDialog is true, else to CANCEL.
     */
    private fun getReactionType(
        actionType: DialogActionType,
        isRestrictDialog: Boolean = false
    ) = when (actionType) {
        DialogActionType.POSITIVE -> ReactionType.ALLOW_MOBILE_DATA
        DialogActionType.NEGATIVE -> {
            if (isRestrictDialog) ReactionType.OK
            else ReactionType.CANCEL
        }
        DialogActionType.NEUTRAL -> ReactionType.GOTO_SETTINGS
    }

    /**
     * Both NEGATIVE and NEUTRAL cancel; only POSITIVE leads to GOTO_DOWNLOADS.
     */
    private fun getDisconnectedReactionType(actionType: DialogActionType) =
        when (actionType) {
            DialogActionType.POSITIVE -> ReactionType.GOTO_DOWNLOADS
            DialogActionType.NEGATIVE -> ReactionType.CANCEL
            DialogActionType.NEUTRAL -> ReactionType.CANCEL
        }

    enum class ActionType {
        PLAYER, DOWNLOAD
    }

    enum class ConnectivityCheckType {
        DO_NOT_CHECK, DOWNLOADS, WARNING
    }

    /**
     * USING_WIFI also covers unknown connections and the DO_NOT_CHECK case.
     */
    enum class ReactionType {
        USING_WIFI, ALLOW_MOBILE_DATA, CANCEL, GOTO_SETTINGS, GOTO_DOWNLOADS, OK
    }
}
