package io.norvaza.core.background

import android.app.Activity
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.core.app.ServiceCompat
import androidx.lifecycle.LifecycleService
import io.norvaza.core.utils.StartupNotificationManager
import javax.inject.Inject

/**
 * A lifecycle-aware service that runs in the foreground under its StartupNotificationManager
 * notification until stop() is called.
 */
abstract class AbsLifecycleService : LifecycleService() {

    @Inject
    lateinit var startupNotificationManager: StartupNotificationManager

    abstract val notificationType: StartupNotificationManager.StartupNotification

    @get:DrawableRes
    abstract val notificationImage: Int

    /** The screen the notification opens. */
    abstract val activityClass: Class<out Activity>

    /** Fills the injected fields; called first in onCreate. */
    abstract fun inject()

    override fun onCreate() {
        super.onCreate()
        inject()
        startForeground()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start through startForegroundService must be answered with startForeground.
        startForeground()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Leaves the foreground and removes the notification; the service still has to stop itself.
     */
    fun stop() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    private fun startForeground() {
        val (id, notification) = startupNotificationManager.createNotification(notificationType)
        notification?.let { startForeground(id, it) }
    }
}
