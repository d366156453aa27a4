/*
 * Plays a TV show's episodes one after another in a service, keeping the current episode position
 * as coordinates. The start intent supplies the serialized show and starting coordinates.
 * Notification commands or the end of playback move to the previous or next episode. Each switch
 * saves the outgoing episode's progress, then fetches media and subtitles for the new one in
 * parallel and merges them into one episode. That episode is posted to a LiveData whose observer
 * prepares and resumes the player.
 */
package io.norvaza.startupshow.background.player

import android.content.Intent

import androidx.annotation.DrawableRes
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.statelivedata.state.getMergedError
import io.norvaza.core.statelivedata.state.getMergedState
import io.norvaza.core.utils.LifecycleBuffer
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.TvShow.Coordinates
import io.norvaza.data.entity.TvShow.Episode
import io.norvaza.data.enumes.MediaType
import io.norvaza.startupshow.R
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.player.TvShowPlayerActivity
import io.norvaza.startupshow.ui.fragment.player.exo.AbsVideoPlayerFragment
import io.norvaza.startupshow.utils.provider.INotificationActionReceiver
import io.norvaza.startupshow.utils.provider.TvShowNotificationActionProvider
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

class TvShowExoPlayerService : ExoPlayerService() {

    /**
     * Notification buttons handled by this service; each action carries its own request code, 0 or
     * 1.
     */
    enum class Action(
            override val title: String,
            @DrawableRes override val drawableRes: Int,
            override val requestCode: Int
    ) : INotificationActionReceiver.IActionName {
        PREVIOUS("Previous", R.drawable.exo_notification_previous, 0),
        NEXT("Next", R.drawable.exo_notification_next, 1)
    }

    /**
     * Lets the base service build intents for this class; the two keys name the bundle entries
     * read in onStartCommand.
     */
    companion object : ExoPlayerService.Factory<TvShowExoPlayerService> {

        override fun getClazz() = TvShowExoPlayerService::class.java

        const val TVSHOW_KEY = "TVSHOW_KEY"
        const val COORDINATES_KEY = "COORDINATES_KEY"
    }

    @Inject
    lateinit var tvShowRepository: TvShowRepository

    override val actionProvider by lazy { TvShowNotificationActionProvider() }

    private var tvShow: TvShow? = null
    /**
     * Holds (-1, -1) until coordinates arrive, either from the start intent or from an episode
     * switch.
     */
    private var currentCoordinates = Coordinates(-1, -1)
    /**
     * Written with postValue from the io thread and observed on the main thread in onCreate.
     */
    private val episodeData = MediatorLiveData<TvShow.Episode>()

    override fun inject() { AppInjector.appComponent.inject(this) }

    override fun onCreate() {
        super.onCreate()
        playerManager.player.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    // The counter grows before switching, so updateEpisode stops loading further
                    // episodes once it reaches the no-pause limit; playback then stays ended.
                    AbsVideoPlayerFragment.episodesCounter++
                    switchEpisode(Action.NEXT)
                }
            }
        })
        // Observe episode data
        episodeData.observe(this, Observer { episode ->
            playerManager.apply {
                // Each posted episode replaces the current media and playback resumes at once.
                prepare(episode, true)
                resume()
            }
        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The show is read before the coordinates so that updateCurrent can already look up
        // metadata and button availability.
        intent?.getBundleExtra(DATA_KEY)?.apply {
            tvShow = getSerializable(TVSHOW_KEY) as? TvShow
            (getSerializable(COORDINATES_KEY) as? Coordinates)?.apply { updateCurrent(this) }
        }
        (intent?.getSerializableExtra(COMMAND_KEY) as? Action)?.apply { switchEpisode(this) }
        // A command runs after the bundle, so an intent carrying both switches relative to the new
        // coordinates.
        return super.onStartCommand(intent, flags, startId)
    }

    override val activityIntent get() = Intent(this, TvShowPlayerActivity::class.java)

    override fun PlayerNotificationManager.initControl() {
        // One resource value sets both the fast-forward and the rewind step.
        baseContext.resources.getInteger(R.integer.tvshow_seek_distance).toLong().apply {
            setFastForwardIncrementMs(this)
            setRewindIncrementMs(this)
        }
        setUsePlayPauseActions(true)
        setUseStopAction(false)
        // The player's own navigation buttons are off; previous and next come from the action
        // provider instead.
        setUseNavigationActions(false)
    }

    /**
     * Switch to next/prev episode
     */
    private fun switchEpisode(action: Action) {
        (when (action) {
            // Yields null when no show is set or there is no neighbouring episode, and then
            // nothing happens.
            Action.NEXT -> tvShow?.episodeNext(currentCoordinates)
            Action.PREVIOUS -> tvShow?.episodePrevious(currentCoordinates)
        }?.apply { updateEpisode(this) })
    }

    @Suppress("UNCHECKED_CAST")

    /**
     * Update episode
     */
    private fun updateEpisode(episode: Episode) {
        // Save prev episode progress
        saveProgress()
        // Continue only while fewer than three episodes were played in a row
        if (AbsVideoPlayerFragment.episodesCounter < AbsVideoPlayerFragment.EPISODES_WITHOUT_PAUSE_COUNT) {
            // Coordinates change before the fetch completes, so the notification shows the new
            // episode while it loads.
            updateCurrent(episode.coordinates)
            // Retrieve info about episode source
            disposableContainer.add(Observable.zip(
                    tvShowRepository.getEpisodeMedia(episode),
                    tvShowRepository.getEpisodeSubtitles(episode),
                    BiFunction { t1: StatefulData<Episode>, t2: StatefulData<Episode> ->
                        val collection: Collection<StatefulData<Episode>> = listOf(t1, t2)
                        // Missing media falls back to UNKNOWN type and a null URL, and missing
                        // subtitles to an empty list. State and error are merged from both
                        // responses.
                        val type = t1.data?.mediaType ?: MediaType.UNKNOWN
                        val uri = t1.data?.mediaUrl
                        val subtitles = t2.data?.subtitlesList.orEmpty()
                        val resultEpisode = episode.copy(mediaType = type, mediaUrl = uri, subtitlesList = subtitles)
                        StatefulData(getMergedState(collection), resultEpisode, getMergedError(collection))
                    }
            )
                    .subscribeOn(Schedulers.io())
                    .filter { it.state != State.LOADING }
                    .subscribe({ response ->
                        response.data?.let { episodeData.postValue(it) }
                    }, {
                        // Stream failures are only logged; the player keeps its previous media.
                        Timber.e(it)
                    })
            )
        }
    }

    /**
     * Update current coordinates and the player notification metadata of the episode.
     */
    private fun updateCurrent(episodeCoordinates: Coordinates) {
        currentCoordinates = episodeCoordinates
        // Notification metadata changes only when the show has an episode at these coordinates.
        tvShow?.episodeAt(episodeCoordinates)?.metadata?.let { exoPlayerNotificationManager.updateMetadata(it) }
        updateButtons()
        // Stored under the same key the start intent uses.
        LifecycleBuffer.get(this).save(COORDINATES_KEY, episodeCoordinates)
    }

    private fun updateButtons() {
        // On the first episode, for example, only NEXT is listed, because episodePrevious returns
        // null there.
        actionProvider.setActiveActions(
                listOf(
                        Action.PREVIOUS.takeIf { tvShow?.episodePrevious(currentCoordinates) != null },
                        Action.NEXT.takeIf { tvShow?.episodeNext(currentCoordinates) != null }
                ).mapNotNull { it })
        // Forces the notification to redraw with the new button set.
        exoPlayerNotificationManager.playerNotificationManager.invalidate()
    }

    /**
     * Save episode progress position.
     */
    override fun saveProgress() {
        // Called before the coordinates change, so it records the outgoing episode with the
        // player's current position.
        tvShow?.episodeAt(currentCoordinates)?.let { episode ->
            disposableContainer.add(
                    historyRepository.saveProgress(episode.apply { updatePlaybackTime(playerManager.currentPosition) })
                            .subscribeOn(Schedulers.io())
                            .subscribe()
            )
        }
    }
}
