/*
 * Plays a Movie through the ExoPlayerService base. A start intent may carry a data bundle whose
 * Movie is stored here. The notification offers play/pause and seeking by a resource-defined
 * distance. When the base calls saveProgress, the player's current position is written into that
 * movie and persisted through historyRepository on the io scheduler. No custom notification action
 * provider is used.
 */
package io.norvaza.startupshow.background.player

import android.content.Intent
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.R
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.player.MoviePlayerActivity
import io.norvaza.startupshow.utils.provider.INotificationActionReceiver
import io.reactivex.schedulers.Schedulers

class MovieExoPlayerService : ExoPlayerService() {
    private var movie: Movie? = null

    override val actionProvider: INotificationActionReceiver? = null

    override fun inject() {
        AppInjector.appComponent.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stored movie changes only when a bundle arrives, and a value that is not a Movie
        // stores null.
        val dataBundle = intent?.getBundleExtra(DATA_KEY)
        if (dataBundle != null) {
            movie = dataBundle.getSerializable(MOVIE_KEY) as? Movie
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override val activityIntent: Intent
        get() = Intent(this, MoviePlayerActivity::class.java )

    override fun PlayerNotificationManager.initControl() {
        // The increment setters take milliseconds, so the integer resource is read as
        // milliseconds.
        val seekDistance = baseContext.resources
            .getInteger(R.integer.movie_seek_distance).toLong()

        setFastForwardIncrementMs(seekDistance)
        setRewindIncrementMs(seekDistance)
        setUsePlayPauseActions(true)
        setUseStopAction(false)
        setUseNavigationActions(false)
    }

    /**
     * This does nothing if no movie has been received. apply changes the stored movie itself, so
     * its playback time stays updated after the save. The subscription goes into
     * disposableContainer together with the base's other subscriptions.
     */
    override fun saveProgress() {
        movie?.let {
            disposableContainer.add(
                historyRepository
                    .saveProgress(it.apply {updatePlaybackTime(playerManager.currentPosition) })
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            )
        }
    }

    companion object: ExoPlayerService.Factory<MovieExoPlayerService> {
        const val MOVIE_KEY = "MOVIE_KEY"
        override fun getClazz() = MovieExoPlayerService::class.java
    }
}
