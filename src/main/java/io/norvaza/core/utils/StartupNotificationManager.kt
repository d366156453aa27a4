package io.norvaza.core.utils

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import io.norvaza.core.R
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Posts the foreground notifications of the app's services, one id per kind.
 */
@Singleton
class StartupNotificationManager @Inject constructor(private val context: Context) {

    /**
     * PLAYER shares its id with the player's media notification, which then replaces it.
     */
    enum class StartupNotification(
        val id: Int,
        val channelId: String,
        @StringRes val channelName: Int,
        @StringRes val title: Int,
        @DrawableRes val icon: Int
    ) {
        PLAYER(1, "startup_player_channel", R.string.notification_channel_player,
               R.string.notification_player_title, android.R.drawable.ic_media_play),
        DOWNLOAD(2, "startup_download_channel", R.string.notification_channel_download,
                 R.string.notification_download_title, android.R.drawable.stat_sys_download)
    }

    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * The id and the notification to start a service in the foreground with.
     */
    fun createNotification(type: StartupNotification): Pair<Int, Notification?> =
        type.id to builder(type).build()

    /**
     * Shows how many of the service's tasks run and how many are paused; a tap opens activityClass.
     */
    fun updateNotification(
        type: StartupNotification,
        @DrawableRes image: Int,
        activityClass: Class<out Activity>,
        paused: Int,
        total: Int
    ) {
        val intent = PendingIntentCompat.getActivity(
            context, type.id, Intent(context, activityClass), 0, false
        )
        val notification = builder(type)
            .setSmallIcon(image)
            .setContentText(context.getString(R.string.notification_download_progress, total - paused, paused))
            .setContentIntent(intent)
            .build()
        if (notificationManager.areNotificationsEnabled()) notificationManager.notify(type.id, notification)
    }

    private fun builder(type: StartupNotification): NotificationCompat.Builder {
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(type.channelId, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(type.channelName))
                .build()
        )
        return NotificationCompat.Builder(context, type.channelId)
            .setSmallIcon(type.icon)
            .setContentTitle(context.getString(type.title))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
    }
}
