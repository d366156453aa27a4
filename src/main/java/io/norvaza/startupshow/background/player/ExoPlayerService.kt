package io.norvaza.startupshow.background.player

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import androidx.lifecycle.LifecycleService
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import io.norvaza.core.datasource.repository.HistoryRepository
import io.norvaza.core.player.PlayerManager
import io.norvaza.core.utils.StartupNotificationManager
import io.norvaza.core.utils.smartStartService
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.player.AbsPlayerActivity
import io.norvaza.startupshow.ui.fragment.player.exo.AbsVideoPlayerFragment
import io.norvaza.startupshow.utils.manager.ExoPlayerNotificationManager
import io.norvaza.startupshow.utils.provider.INotificationActionReceiver
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Base service to manage player instance
 */
abstract class ExoPlayerService : LifecycleService() {
    companion object {
        /**
         * Key for data
         */
        const val DATA_KEY = "DATA_KEY"
        const val COMMAND_KEY = "COMMAND_KEY"

        const val NOTIFICATION_ID = 1
    }

    @Inject
    lateinit var playerManager: PlayerManager

    @Inject
    lateinit var historyRepository: HistoryRepository

    @Inject
    lateinit var startupNotificationManager: StartupNotificationManager

    /**
     * Becomes true once the first player notification is posted. After that, injectAndStart no
     * longer injects or shows the placeholder.
     */
    private var hasPlayerStarted = false

    protected lateinit var exoPlayerNotificationManager: ExoPlayerNotificationManager

    /**
     * first is the notification id; second is the notification, which may be null.
     */
    private val placeholderNotificationData by lazy {
        startupNotificationManager.createNotification(StartupNotificationManager.StartupNotification.PLAYER)
    }

    protected val disposableContainer by lazy { CompositeDisposable() }

    private var sleepTimer: CountDownTimer? = null

    override fun onCreate() {
        super.onCreate()
        // Must run first: initNotification and initErrorHandler read playerManager, which inject
        // fills.
        injectAndStart()
        initNotification()
        initErrorHandler()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command before the player notification appears injects again and re-posts the
        // placeholder foreground notification.
        injectAndStart()

        val data = intent?.getBundleExtra(DATA_KEY)
        // Total time is TIMER_TIME_LEFT units of TIMER_TIME_UNIT. For example, 30 with MINUTES
        // gives 30 × 60,000 = 1,800,000 ms, ticking every 60,000 ms, the last tick with a minute
        // left. A zero or absent TIMER_TIME_LEFT starts no timer, and a new one replaces the last.
        val timeToSleep = data?.getLong(AbsVideoPlayerFragment.TIMER_TIME_LEFT, 0L) ?: 0L
        val timeUnit = (data?.getSerializable(AbsVideoPlayerFragment.TIMER_TIME_UNIT) as? TimeUnit)?.toMillis(1) ?: 0L
        if (timeToSleep != 0L) sleepTimer?.cancel()
        // Sleep timer: stops playback once the requested time has passed
        if (timeToSleep != 0L) sleepTimer = object : CountDownTimer(timeToSleep * timeUnit, timeUnit) {
            private var shouldShowSleepToast = true

            override fun onFinish() {
                // Closes the player screen, then ends playback the same way as removing the task.
                sendBroadcast(Intent(AbsPlayerActivity.FINISH_PLAYER_ACTIVITY).setPackage(packageName))
                onTaskRemoved(null)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Warns once when a minute or less is left. The flag stops later ticks from
                // repeating the toast.
                if (millisUntilFinished <= 60_000 && shouldShowSleepToast) {
                    Toast.makeText(
                        this@ExoPlayerService,
                        getString(R.string.player_timer_sleep_soon),
                        Toast.LENGTH_LONG
                    ).show()
                    shouldShowSleepToast = false
                }
            }
        }.start()

        return super.onStartCommand(intent, flags, startId)
    }

    private fun initErrorHandler() {
        playerManager.player.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error ends the service.
                stopSelf()
            }
        })
    }

    private fun initNotification() {
        exoPlayerNotificationManager = ExoPlayerNotificationManager(
            context = this,
            notificationIntent = getPendingIntent(),
            notificationListener = getNotificationListener(),
            customActionReceiver = actionProvider
        ).also {
            it.playerNotificationManager.initControl()
            it.playerNotificationManager.setPlayer(playerManager.player)
            it.updateMetadata(playerManager.metadata)
        }
    }

    /**
     * Get pending intent for player's notification
     */
    private fun getPendingIntent(): PendingIntent {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest activity intent.
        return PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNotificationListener(): PlayerNotificationManager.NotificationListener {
        return object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                // Dismissing the notification ends the service.
                stopSelf()
            }

            override fun onNotificationPosted(
                notificationId: Int,
                notification: Notification,
                ongoing: Boolean
            ) {
                hasPlayerStarted = true
                // The service stays foreground only while the notification is ongoing.
                // stopForeground(false) leaves the notification shown but lets the service be
                // stopped.
                if (ongoing) startForeground(notificationId, notification)
                else stopForeground(false)
            }
        }
    }

    private fun injectAndStart() {
        if (!hasPlayerStarted) {
            inject()
            // Foreground starts only if createNotification returned a notification.
            placeholderNotificationData.second?.let { startForeground(placeholderNotificationData.first, it) }
        }
    }

    /**
     * Also called with a null intent when the sleep timer finishes. Progress is saved before the
     * player is stopped and the service ends.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        saveProgress()
        playerManager.stop(true)
        stopSelf()
    }

    /**
     * Saves playback progress
     */
    protected abstract fun saveProgress()

    /**
     * Get intent for player activity
     */
    protected abstract val activityIntent: Intent

    /**
     * Facility to expand player's notification control
     */
    protected abstract fun PlayerNotificationManager.initControl()

    /**
     * Get [INotificationActionReceiver] for notification. Can be null
     */
    protected abstract val actionProvider: INotificationActionReceiver?

    /**
     * Inject the target class for player
     */
    protected abstract fun inject()

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the player so the notification manager no longer holds it once the service is
        // gone; the sleep timer goes with it, as the screen has taken playback back.
        exoPlayerNotificationManager.playerNotificationManager.setPlayer(null)
        sleepTimer?.cancel()
    }

    /**
     * Subclasses supply only their class; start and stop address that service.
     */
    protected interface Factory<T : ExoPlayerService> : IServiceCaller {
        fun getClazz(): Class<T>

        fun getIntent(context: Context): Intent {
            return Intent(context, getClazz())
        }

        override fun start(context: Context, data: Bundle?) {
            // The start data travels under DATA_KEY, where onStartCommand reads the timer keys.
            smartStartService(context, getIntent(context).apply { putExtra(DATA_KEY, data) })
    }

        override fun stop(context: Context) {
            context.stopService(getIntent(context))
        }
    }

    interface IServiceCaller {
        /**
         * Start the player service
         * @param context [Context]
         * @param data [Bundle]
         */
        fun start(context: Context, data: Bundle? = null)

        /**
         * Stop the player service
         * @param context [Context]
         */
        fun stop(context: Context)
    }
}
