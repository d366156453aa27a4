/*
 * Runs live TV playback inside the shared ExoPlayerService base. Each start intent may carry a
 * data bundle holding a LiveTv, which is kept in a field, and an Action command that either
 * prepares and resumes that channel on playerManager or pauses it. The built-in notification
 * buttons are all switched off, and actionProvider supplies a LiveTvNotificationActionReceiver
 * instead. Progress is never saved for live streams.
 */
package io.norvaza.startupshow.background.player

import android.content.Intent
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import io.norvaza.data.entity.LiveTv
import io.norvaza.startupshow.R
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.player.LiveTvPlayerActivity
import io.norvaza.startupshow.utils.provider.INotificationActionReceiver
import io.norvaza.startupshow.utils.provider.LiveTvNotificationActionReceiver

class LiveTvExoPlayerService : ExoPlayerService() {
    private var liveTv: LiveTv? = null

    override val actionProvider: LiveTvNotificationActionReceiver
            by lazy { LiveTvNotificationActionReceiver() }

    override fun inject() {
        AppInjector.appComponent.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The bundle is optional, so a start without it keeps the last channel and a later PLAY
        // replays it.
        val dataBundle = intent?.getBundleExtra(DATA_KEY)
        if (dataBundle != null) {
            // A value that is not a LiveTv is turned into null by the safe cast, which clears the
            // stored channel.
            liveTv = dataBundle.getSerializable(LIVETV_KEY) as? LiveTv
        }

        val command = intent?.getSerializableExtra(COMMAND_KEY)
        // A missing command, or a value that is not an Action, falls through to the else branch
        // and does nothing.
        when (command as? Action) {
            Action.PLAY -> {
                // PLAY does nothing until some intent has delivered a channel.
                liveTv?.let {
                    playerManager.prepare(it)
                    playerManager.resume()
                }
            }

            Action.PAUSE -> {
                playerManager.pause()
            }

            else -> Unit
        }

        // The base class still handles every intent, and its result is what gets returned.
        return super.onStartCommand(intent, flags, startId)
    }

    override val activityIntent: Intent
        get() = Intent(this, LiveTvPlayerActivity::class.java)

    /**
     * Zero seek increments, together with disabled play/pause, stop and navigation, leave no
     * built-in transport buttons.
     */
    override fun PlayerNotificationManager.initControl() {
        setFastForwardIncrementMs(0)
        setRewindIncrementMs(0)
        setUsePlayPauseActions(false)
        setUseStopAction(false)
        setUseNavigationActions(false)
    }

    override fun saveProgress() {
        // Do nothing
    }

    /**
     * Each constant supplies a title, an icon and a distinct request code; PAUSE uses the stop
     * icon.
     */
    enum class Action(
        override val title: String,
        override val drawableRes: Int,
        override val requestCode: Int
    ) : INotificationActionReceiver.IActionName {
        PLAY("Play", R.drawable.exo_notification_play, 0),
        PAUSE("Pause", R.drawable.exo_notification_stop, 1)

    }

    companion object: ExoPlayerService.Factory<LiveTvExoPlayerService> {
        const val LIVETV_KEY = "LIVETV_KEY"
        override fun getClazz() = LiveTvExoPlayerService::class.java
    }
}
