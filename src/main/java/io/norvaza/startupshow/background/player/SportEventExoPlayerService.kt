/*
 * Plays a SportEvent through the ExoPlayerService base. Start intents can deliver the event in a
 * data bundle, and the event is kept for later progress saves. The notification allows play/pause
 * and seeking by a distance taken from an integer resource. In saveProgress, the current player
 * position is copied into the event, which is then saved through historyRepository on the io
 * scheduler.
 */
package io.norvaza.startupshow.background.player

import android.content.Intent
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import io.norvaza.data.entity.SportEvent
import io.norvaza.startupshow.R
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.player.SportEventPlayerActivity
import io.norvaza.startupshow.utils.provider.INotificationActionReceiver
import io.reactivex.schedulers.Schedulers

class SportEventExoPlayerService : ExoPlayerService() {
    private var sportEvent: SportEvent? = null

    override val actionProvider: INotificationActionReceiver? = null

    override fun inject() {
        AppInjector.appComponent.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a bundle, the earlier event stays; a bundle holding another type sets the field
        // to null.
        val dataBundle = intent?.getBundleExtra(DATA_KEY)
        if (dataBundle != null) {
            sportEvent = dataBundle.getSerializable(SPORTEVENT_KEY) as? SportEvent
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override val activityIntent: Intent
        get() = Intent(this, SportEventPlayerActivity::class.java)

    override fun PlayerNotificationManager.initControl() {
        // The resource value is passed as milliseconds to both the fast-forward and rewind
        // increments.
        val seekDistance = baseContext.resources
            .getInteger(R.integer.sportevent_seek_distance).toLong()

        setFastForwardIncrementMs(seekDistance)
        setRewindIncrementMs(seekDistance)
        setUsePlayPauseActions(true)
        setUseStopAction(false)
        setUseNavigationActions(false)
    }

    /**
     * This is skipped when no event is stored. Otherwise the event's own playback time is updated
     * in place before the save. The save runs on Schedulers.io, and its disposable is tracked in
     * disposableContainer.
     */
    override fun saveProgress() {
        sportEvent?.let {
            disposableContainer.add(
                historyRepository
                    .saveProgress(it.apply {updatePlaybackTime(playerManager.currentPosition) })
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            )
        }
    }

    /**
     * The companion acts as the Factory, and getClazz names this service class.
     */
    companion object: ExoPlayerService.Factory<SportEventExoPlayerService> {
        const val SPORTEVENT_KEY = "SPORTEVENT_KEY"
        override fun getClazz() = SportEventExoPlayerService::class.java
    }
}
