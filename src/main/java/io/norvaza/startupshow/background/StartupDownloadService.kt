/*
 * Runs a lifecycle-bound Android service that turns intents into download, pause, resume and
 * delete requests for movies, TV show seasons and episodes, and hands the transfers to
 * StartupDownloadManager. Each tracked item sits in downloadMap under its download id. The
 * manager's item LiveData adds entries, and its download LiveData reports status changes that
 * update, remove or fail them. Every status change is written through MovieRepository or
 * TvShowRepository on the io scheduler and broadcast once the write succeeds. The notification
 * shows paused and total counts from the map, and the service stops itself only once the map is
 * empty.
 */
package io.norvaza.startupshow.background

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import io.norvaza.core.background.AbsLifecycleService
import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.utils.StartupNotificationManager
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.smartStartService
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.enumes.DownloadStatus
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.StartupDownloadService.ActionType.DELETE
import io.norvaza.startupshow.background.StartupDownloadService.ActionType.DOWNLOAD
import io.norvaza.startupshow.background.StartupDownloadService.ActionType.PAUSE
import io.norvaza.startupshow.background.StartupDownloadService.ActionType.RESUME
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.utils.manager.StartupDownloadManager
import io.norvaza.startupshow.utils.objects.StorageUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class StartupDownloadService : AbsLifecycleService() {

    /**
     * These three values go, together with the paused and total counts, into every notification
     * update made by updateNotificationCallback.
     */
    override val notificationType: StartupNotificationManager.StartupNotification = StartupNotificationManager.StartupNotification.DOWNLOAD
    override val notificationImage: Int = R.mipmap.ic_launcher
    override val activityClass = MainActivity::class.java

    /**
     * Serializable so it can travel as the ACTION_EXTRA intent extra; onStartCommand casts that
     * extra to this type whenever it is not a GlobalActionType.
     */
    enum class ActionType : Serializable {
        DOWNLOAD, DELETE, PAUSE, RESUME
    }

    /**
     * Global actions ignore DATA_EXTRA and act on every entry in downloadMap.
     */
    enum class GlobalActionType : Serializable {
        PAUSE_ALL, DELETE_ALL
    }

    /**
     * The injected fields are filled through AppInjector in inject().
     */
    @Inject
    lateinit var startupDownloadManager: StartupDownloadManager

    @Inject
    lateinit var movieRepository: MovieRepository

    @Inject
    lateinit var tvShowRepository: TvShowRepository

    @Inject
    lateinit var settingsRepository: SettingsRepository

    /**
     * Keys are download ids as Long (download.id.toLong()). Values are mutable Downloadable
     * objects whose status and size fields are changed in place before each repository write.
     * stopService checks only whether this map is empty.
     */
    private val downloadMap = mutableMapOf<Long, Downloadable>()

    /**
     * Holds every Rx subscription so that onDestroy can dispose them together; RxJava disposes
     * anything added after that at once.
     */
    private val disposableContainer by lazy { CompositeDisposable() }

    /**
     * Counts the entries that are PAUSED and all entries. For example, a map of three items with
     * one paused passes 1 and 3. It runs after each map change.
     */
    private val updateNotificationCallback = {
        val pausedDownloadsAmount = downloadMap.filter {
            it.value.status == Downloadable.Status.PAUSED
        }
        startupNotificationManager.updateNotification(
            notificationType,
            notificationImage,
            activityClass,
            pausedDownloadsAmount.size,
            downloadMap.size
        )
    }

    /**
     * True only when StorageUtils reports an SD card and the user setting is on; it is read afresh
     * for each download request.
     */
    val useSdCard: Boolean
        get() = StorageUtils.hasSdCard(this) && settingsRepository.useSdCard

    /**
     * Observes changes in download maps to push
     * it to internal storage and to reflect it
     * to UI with notifications
     * */
    private val downloadObserver = { (download, status): Pair<Download, DownloadStatus> ->
        val movie = downloadMap[download.id.toLong()] as? Movie
        val tvShow = downloadMap[download.id.toLong()] as? TvShow.Episode

        when (status) {
            // Nothing to do here, because the itemLiveData observer in onCreate has already put
            // the item into the map.
            DownloadStatus.ADDED -> {

            }
            // Both events remove the entry under its download id, which may stop the service if it
            // was the last tracked item.
            DownloadStatus.COMPLETED, DownloadStatus.DELETED -> {
                updateItem(movie, tvShow, true, download.id.toLong())
            }
            // Cancelled and removed events leave the map and the repositories as they are.
            DownloadStatus.CANCELLED -> {
            }
            DownloadStatus.REMOVED -> {
            }
            // handleError treats an unsuccessful request differently from other errors.
            DownloadStatus.ERROR -> {
                handleError(download)
            }
            else -> {
                // Every other status refreshes the item through invalidateStatus and keeps it in
                // the map; mapKey keeps its default of 0 because nothing is removed.
                updateItem(movie, tvShow, false)
            }
        }
    }

    /** The one instance observed, so that handleError removes the registered observer. */
    private val downloadLiveDataObserver = Observer<Pair<Download, DownloadStatus>> { downloadObserver(it) }

    override fun inject() {
        AppInjector.appComponent.inject(this)
    }

    /**
     * Both observers are bound to this service's lifecycle, so they are detached when it is
     * destroyed.
     */
    override fun onCreate() {
        super.onCreate()

        // Each emission is ((item, id), shouldSend). The item is tracked under id and the
        // notification is refreshed before any repository write.
        startupDownloadManager.itemLiveData.observe(
            this,
            Observer { (downloadable, shouldSend) ->
                downloadMap[downloadable.second] = downloadable.first
                updateNotificationCallback()

                if (shouldSend) {
                    addToRepository(downloadable.first)
                }
            }
        )

        // Passes the stored observer instance so that handleError can later remove this exact
        // observer.
        startupDownloadManager.downloadLiveData.observe(this, downloadLiveDataObserver)
    }

    /**
     * A null intent leaves item and type null, with the season index falling back to 0 and cancel
     * to false.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val item = intent?.getSerializableExtra(DATA_EXTRA)
        val seasonIndex = intent?.getIntExtra(SEASON_INDEX_EXTRA, DEFAULT_SEASON_VALUE) ?: DEFAULT_SEASON_VALUE
        val type = intent?.getSerializableExtra(ACTION_EXTRA)
        val cancel = intent?.getBooleanExtra(CANCEL_EXTRA, DEFAULT_CANCEL_VALUE) ?: DEFAULT_CANCEL_VALUE

        // GlobalActionType is checked first; every other extra is cast to ActionType in the item
        // branches.
        when (type) {
            is GlobalActionType -> {
                when (type) {
                    GlobalActionType.PAUSE_ALL -> pauseAll()
                    GlobalActionType.DELETE_ALL -> deleteAll()
                }
            }
            else -> {
                // Dispatches on the item's runtime type; an item of any other type, or null, is
                // ignored.
                when (item) {
                    is Movie -> manageMovie(item, type as ActionType)
                    is TvShow -> {
                        val seasonSize = item.seasons.size

                        // An index outside the list is ignored. With three seasons, for example,
                        // only 0, 1 and 2 are acted on, and 3 or -1 does nothing.
                        if (seasonIndex in 0 until seasonSize) {
                            manageSeason(item, seasonIndex, type as ActionType, cancel)
                        }
                    }
                    is TvShow.Episode -> manageEpisode(item, type as ActionType)
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Disposing first cancels pending repository writes and any episode requests still waiting
        // out their delay.
        disposableContainer.dispose()

        super.onDestroy()
    }

    /**
     * REQUEST_NOT_SUCCESSFUL fails the whole batch: one toast, no more download events, every
     * tracked item marked FAILED, stored and deleted, then the map is cleared and the service
     * stops. Any other error fails only the download with this id.
     */
    private fun handleError(download: Download) {
        if (download.error == Error.REQUEST_NOT_SUCCESSFUL) {
            ToastUtils.showQuickToast(this, R.string.toast_download_failed)

            // Removing the observer before deleting keeps the events caused by those deletes away
            // from downloadObserver.
            startupDownloadManager.downloadLiveData.removeObserver(downloadLiveDataObserver)

            // Every entry that is not a Movie is cast to TvShow.Episode.
            for ((_, item) in downloadMap) {
                item.status = Downloadable.Status.FAILED

                if (item is Movie) {
                    updateMovieRepository(item)
                } else {
                    updateTvShowRepository(item as TvShow.Episode)
                }

                startupDownloadManager.delete(item)
            }

            downloadMap.clear()

            stopService()
        } else {
            val movie = downloadMap[download.id.toLong()] as? Movie
            val tvShow = downloadMap[download.id.toLong()] as? TvShow.Episode

            // With isFailed, updateItem shows a toast, marks the entry FAILED, stores it and then
            // removes it. removeFromMap leaves FAILED entries unchanged.
            updateItem(movie, tvShow, true, download.id.toLong(), true)
        }
    }

    /**
     * DOWNLOAD first fetches the movie's media and then starts the transfer. Pause, resume and
     * delete go straight to the manager, and their effects come back as download events.
     */
    private fun manageMovie(item: Movie, type: ActionType) {
        when (type) {
            DOWNLOAD -> {
                // LOADING states are skipped; a final non-SUCCESS state or a stream error shows a
                // toast and ends the service unless something else is tracked.
                disposableContainer.add(movieRepository.getMovieMedia(item)
                    .filter { it.state != State.LOADING }
                    .subscribeOn(Schedulers.io())
                    .subscribe({ stateData ->
                        if (stateData.state == State.SUCCESS) {
                            stateData.data?.let {
                                // The trailing lambda is the manager's failure callback;
                                // stopService inside it ends the service only if nothing else is
                                // tracked.
                                startupDownloadManager.download(applicationContext, it, useSdCard) {
                                    ToastUtils.showQuickToast(this@StartupDownloadService, R.string.toast_download_failed)
                                    stopService()
                                }
                            }
                        } else {
                            ToastUtils.showQuickToast(this@StartupDownloadService, R.string.toast_download_failed)
                            stopService()
                        }
                    }, {
                        ToastUtils.showQuickToast(this@StartupDownloadService, R.string.toast_download_failed)
                        stopService()
                    }))
            }
            PAUSE -> startupDownloadManager.pause(item)
            RESUME -> startupDownloadManager.resume(item)
            DELETE -> startupDownloadManager.delete(item)
        }
    }

    private fun manageEpisode(item: TvShow.Episode, type: ActionType) {
        when (type) {
            DOWNLOAD -> {
                // Same flow as the movie download, but the media comes from getEpisodeMedia.
                disposableContainer.add(tvShowRepository.getEpisodeMedia(item)
                    .filter { it.state != State.LOADING }
                    .subscribeOn(Schedulers.io())
                    .subscribe({ stateData ->
                        if (stateData.state == State.SUCCESS) {
                            // A SUCCESS state with null data does nothing: no download, no toast
                            // and no stop.
                            stateData.data?.let {
                                startupDownloadManager.download(applicationContext, it, useSdCard) {
                                    ToastUtils.showQuickToast(this@StartupDownloadService, R.string.toast_download_failed)
                                    stopService()
                                }
                            }
                        } else {
                            ToastUtils.showQuickToast(this@StartupDownloadService, R.string.toast_download_failed)
                            stopService()
                        }
                    }, {
                        ToastUtils.showQuickToast(this@StartupDownloadService, R.string.toast_download_failed)
                        stopService()
                    }))
            }
            PAUSE -> startupDownloadManager.pause(item)
            RESUME -> startupDownloadManager.resume(item)
            DELETE -> startupDownloadManager.delete(item)
        }
    }

    /**
     * PAUSE and RESUME ignore seasonIndex and act on every tracked episode whose show title
     * matches. DOWNLOAD and DELETE act only on the chosen season.
     */
    private fun manageSeason(item: TvShow, seasonIndex: Int, type: ActionType, cancel: Boolean) {
        when (type) {
            DOWNLOAD, PAUSE, RESUME -> {
                when (type) {
                    PAUSE, RESUME -> manageAllTvShow(item.title, type)
                    else -> {
                        // filterSeason with DOWNLOAD keeps only episodes that are NOT_DOWNLOADED.
                        val episodes = item.seasons[seasonIndex].episodes.filter {
                            filterSeason(it, type)
                        }

                        // concatMap waits for each delayed emission before starting the next, so
                        // requests are spaced REQUEST_DELAY apart. Four episodes are requested at
                        // about 500, 1000, 1500 and 2000 ms. The delay runs on RxJava's
                        // computation scheduler, so manageEpisode is called there.
                        disposableContainer.add(Observable.fromIterable(episodes)
                            .subscribeOn(Schedulers.io())
                            .concatMap {
                                Observable.just(it).delay(REQUEST_DELAY, TimeUnit.MILLISECONDS)
                            }
                            .subscribe {
                                Timber.d("enqueue $it")
                                manageEpisode(it, type)
                            })
                    }
                }
            }
            DELETE -> {
                // With cancel, finished (SUCCESS) episodes are left alone, so only unfinished ones
                // are deleted; without it the whole season is deleted.
                val episodes = if (cancel) {
                    item.seasons[seasonIndex].episodes.filter {
                        it.status != Downloadable.Status.SUCCESS
                    }
                } else {
                    item.seasons[seasonIndex].episodes
                }

                val downloadIds = mutableListOf<Int>()

                // Each episode is put into the map under its download id so that deleteSeason can
                // find and reset it. Episodes without an id all use DEFAULT_MAP_KEY, so the last
                // one of them overwrites the others in the map.
                for (episode in episodes) {
                    downloadMap[episode.downloadId ?: DEFAULT_MAP_KEY] = episode
                    downloadIds.add(episode.downloadId?.toInt() ?: DEFAULT_MAP_KEY.toInt())
                }

                deleteSeason(downloadIds)
            }
        }
    }

    /**
     * Decides whether an episode's current status fits the given action.
     */
    private fun filterSeason(it: TvShow.Episode, type: ActionType) = when (type) {
        PAUSE -> {
            it.status == Downloadable.Status.IN_PROGRESS ||
                    it.status == Downloadable.Status.PENDING
        }
        RESUME -> {
            it.status == Downloadable.Status.PAUSED
        }
        else -> {
            it.status == Downloadable.Status.NOT_DOWNLOADED
        }
    }

    /**
     * SUCCESS entries are not reset or deleted, but the map is cleared entirely afterwards, so the
     * service always stops here.
     */
    private fun deleteAll() {
        val downloadMapCopy = downloadMap.filter {
            it.value.status != Downloadable.Status.SUCCESS
        }
        val downloadIds = mutableListOf<Int>()

        for ((id, item) in downloadMapCopy) {
            downloadIds.add(id.toInt())
            // Set back and stored here, as deleteSeason does: Fetch's DELETED events come after the
            // map is cleared, and then find nothing to update.
            item.status = Downloadable.Status.NOT_DOWNLOADED
            item.downloadId = null
            item.byteSize = null
            item.totalByteSize = null
            item.pathToFile = null
            if (item is Movie) updateMovieRepository(item) else updateTvShowRepository(item as TvShow.Episode)
        }

        // All ids are deleted with a single manager call after the loop has stored each reset
        // item.
        startupDownloadManager.delete(downloadIds)

        downloadMap.clear()

        stopService()
    }

    /**
     * For each id that is tracked, the episode is reset to NOT_DOWNLOADED, its size and path
     * fields are cleared, it is stored and then removed from the map. Ids with no map entry are
     * only passed to the manager.
     */
    private fun deleteSeason(ids: MutableList<Int>) {
        for (id in ids) {
            downloadMap[id.toLong()]?.status = Downloadable.Status.NOT_DOWNLOADED
            downloadMap[id.toLong()]?.downloadId = null
            downloadMap[id.toLong()]?.byteSize = null
            downloadMap[id.toLong()]?.totalByteSize = null
            downloadMap[id.toLong()]?.pathToFile = null

            if (downloadMap[id.toLong()] != null) {
                updateTvShowRepository(downloadMap[id.toLong()] as TvShow.Episode)
            }

            downloadMap.remove(id.toLong())
        }

        startupDownloadManager.deleteSeason(ids)
        // Stops only if no other downloads remain tracked after the removals.
        stopService()
    }

    /**
     * Marks a newly tracked item PENDING before storing it. Items that are neither a Movie nor an
     * Episode are not stored.
     */
    private fun addToRepository(item: Downloadable) {
        item.status = Downloadable.Status.PENDING

        if (item is Movie) {
            updateMovieRepository(item)
        } else if (item is TvShow.Episode) {
            updateTvShowRepository(item)
        }
    }

    /**
     * With isFailed, the entry under mapKey is marked FAILED and stored, and the movie and tvShow
     * arguments are ignored. Otherwise each non-null argument is refreshed through
     * invalidateStatus and stored. With remove, the entry is then dropped and the service may
     * stop.
     */
    private fun updateItem(
        movie: Movie?,
        tvShow: TvShow.Episode?,
        remove: Boolean,
        mapKey: Long = 0L,
        isFailed: Boolean = false
    ) {
        if (isFailed) {
            ToastUtils.showQuickToast(this, R.string.toast_download_failed)

            downloadMap[mapKey]?.status = Downloadable.Status.FAILED

            if (downloadMap[mapKey] != null) {
                if (downloadMap[mapKey] is Movie) {
                    updateMovieRepository(downloadMap[mapKey] as Movie)
                } else {
                    updateTvShowRepository(downloadMap[mapKey] as TvShow.Episode)
                }
            }
        } else {
            movie?.let {
                updateMovieRepository(startupDownloadManager.invalidateStatus(it) as Movie)
            }
            tvShow?.let {
                updateTvShowRepository(startupDownloadManager.invalidateStatus(it) as TvShow.Episode)
            }
        }

        updateNotificationCallback()

        if (remove) {
            removeFromMap(mapKey)
            stopService()
        }
    }

    /**
     * An entry still in any status other than FAILED, SUCCESS or NOT_DOWNLOADED counts as
     * completed. Its byteSize is set to totalByteSize, so 0 of 1000 bytes becomes 1000 of 1000.
     * For a missing key, the null status passes all three checks, but the ?. assignments and type
     * checks do nothing, so only the removal and notification run.
     */
    private fun removeFromMap(mapKey: Long) {
        if (downloadMap[mapKey]?.status != Downloadable.Status.FAILED
            && downloadMap[mapKey]?.status != Downloadable.Status.SUCCESS
            && downloadMap[mapKey]?.status != Downloadable.Status.NOT_DOWNLOADED) {

            downloadMap[mapKey]?.status = Downloadable.Status.SUCCESS
            downloadMap[mapKey]?.byteSize = downloadMap[mapKey]?.totalByteSize

            if (downloadMap[mapKey] is Movie) {
                updateMovieRepository(downloadMap[mapKey] as Movie)
            } else if (downloadMap[mapKey] is TvShow.Episode){
                updateTvShowRepository(downloadMap[mapKey] as TvShow.Episode)
            }
        }

        downloadMap.remove(mapKey)

        updateNotificationCallback()
    }

    private fun updateMovieRepository(movie: Movie) {
        // A progress of exactly 100.0 promotes the movie to SUCCESS before it is written.
        if (movie.downloadProgress == 100.0) {
            movie.status = Downloadable.Status.SUCCESS
            movie.byteSize = movie.totalByteSize
        }
        
        // Only the SUCCESS state is broadcast; stream errors are just logged.
        disposableContainer.add(movieRepository.updateMovie(movie)
            .filter { it.state == State.SUCCESS }
            .subscribeOn(Schedulers.io())
            .subscribe({
                it.data?.let { updatedItem ->
                    DownloadBroadcastReceiver.sendBroadcast(applicationContext, updatedItem)
                }
            }, {
                Timber.e(it)
            }))
    }

    private fun updateTvShowRepository(episode: TvShow.Episode) {
        // The NOT_DOWNLOADED check keeps an episode that was just reset by a delete from being
        // promoted back to SUCCESS.
        if (episode.downloadProgress == 100.0
            && episode.status != Downloadable.Status.NOT_DOWNLOADED) {
            episode.status = Downloadable.Status.SUCCESS
            episode.byteSize = episode.totalByteSize
        }

        disposableContainer.add(tvShowRepository.updateTvShowEpisode(episode)
            .filter { it.state != State.LOADING }
            .subscribeOn(Schedulers.io())
            .subscribe({
                when (it.state) {
                    // A failed write reloads the show by tvShowId and, once that succeeds, repeats
                    // the same write; each repeat that fails again starts another reload.
                    State.ERROR -> {
                        disposableContainer.add(tvShowRepository.getTvShowById(episode.tvShowId, true)
                            .filter { filter -> filter.state == State.SUCCESS }
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                updateTvShowRepository(episode)
                            }, { error ->
                                Timber.e(error)
                            }))
                    }
                    else -> {
                        it.data?.let { updatedItem ->
                            DownloadBroadcastReceiver.sendBroadcast(applicationContext, updatedItem)
                        }
                    }
                }
            }, {
                Timber.e(it)
            }))
    }

    /**
     * Both branches collect the download ids of matching episodes, change their stored status, and
     * then call the manager once with the whole list. A missing downloadId is sent as
     * DEFAULT_MAP_KEY.
     */
    private fun manageAllTvShow(tvShowTitle: String, status: ActionType) {
        val ids = mutableListOf<Int>()

        if (status == PAUSE) {
            for ((_, item) in downloadMap) {
                val tvShow = item as? TvShow.Episode

                // Entries that are not episodes give a null title and never match. PAUSED, FAILED
                // and SUCCESS episodes are skipped.
                if (tvShow?.tvShowTitle == tvShowTitle &&
                        (item.status != Downloadable.Status.PAUSED &&
                                item.status != Downloadable.Status.FAILED &&
                                item.status != Downloadable.Status.SUCCESS)) {

                    ids.add(item.downloadId?.toInt() ?: DEFAULT_MAP_KEY.toInt())

                    item.status = Downloadable.Status.PAUSED

                    if (item is Movie) {
                        updateMovieRepository(item)
                    } else {
                        updateTvShowRepository(item as TvShow.Episode)
                    }
                }
            }

            startupDownloadManager.pause(ids)
        }

        if (status == RESUME) {
            for ((_, item) in downloadMap) {
                val tvShow = item as? TvShow.Episode

                // Only PAUSED episodes of this show are resumed, and they go back to PENDING.
                if (tvShow?.tvShowTitle == tvShowTitle &&
                        item.status == Downloadable.Status.PAUSED) {

                    ids.add(item.downloadId?.toInt() ?: DEFAULT_MAP_KEY.toInt())

                    item.status = Downloadable.Status.PENDING

                    if (item is Movie) {
                        updateMovieRepository(item)
                    } else {
                        updateTvShowRepository(item as TvShow.Episode)
                    }
                }
            }

            startupDownloadManager.resume(ids)
        }
    }

    /**
     * Every tracked item is marked PAUSED whatever its current status. The map is not cleared, so
     * stopService stops only if the map was already empty.
     */
    private fun pauseAll() {
        for ((_, item) in downloadMap) {
            item.status = Downloadable.Status.PAUSED

            if (item is Movie) {
                updateMovieRepository(item)
            } else {
                updateTvShowRepository(item as TvShow.Episode)
            }
        }

        startupDownloadManager.pauseAllDownloads()

        stopService()
    }

    /**
     * stop() from the base class runs before stopSelf(), and neither runs while any download is
     * still tracked.
     */
    private fun stopService() {
        if (downloadMap.isEmpty()) {
            stop()
            stopSelf()
        }
    }

    companion object {

        /**
         * Used as both map key and download id when an episode has no downloadId.
         */
        private const val DEFAULT_MAP_KEY = 69L
        private const val DEFAULT_CANCEL_VALUE = false
        private const val DEFAULT_SEASON_VALUE = 0

        private const val REQUEST_DELAY = 500L

        /**
         * onStartCommand reads the extras back under these same keys.
         */
        private const val DATA_EXTRA = "DATA_EXTRA"
        private const val SEASON_INDEX_EXTRA = "SEASON_INDEX_EXTRA"
        private const val ACTION_EXTRA = "ACTION_EXTRA"
        private const val CANCEL_EXTRA = "CANCEL_EXTRA"

        fun enqueue(context: Context, movie: Movie, actionType: ActionType = DOWNLOAD) {
            val intent = Intent(context, StartupDownloadService::class.java)

            intent.putExtra(ACTION_EXTRA, actionType)
            intent.putExtra(DATA_EXTRA, movie)

            smartStartService(context, intent)
        }

        /**
         * seasonIndex is checked against the show's seasons in onStartCommand, and isCancel is
         * read only for DELETE.
         */
        fun enqueue(context: Context, tvShow: TvShow, seasonIndex: Int, actionType: ActionType = DOWNLOAD, isCancel: Boolean = false) {
            val intent = Intent(context, StartupDownloadService::class.java)

            intent.putExtra(ACTION_EXTRA, actionType)
            intent.putExtra(DATA_EXTRA, tvShow)
            intent.putExtra(SEASON_INDEX_EXTRA, seasonIndex)
            intent.putExtra(CANCEL_EXTRA, isCancel)

            smartStartService(context, intent)
        }

        fun enqueue(context: Context, episode: TvShow.Episode, actionType: ActionType = DOWNLOAD) {
            val intent = Intent(context, StartupDownloadService::class.java)

            intent.putExtra(ACTION_EXTRA, actionType)
            intent.putExtra(DATA_EXTRA, episode)

            smartStartService(context, intent)
        }

        fun pauseAll(context: Context) {
            val intent = Intent(context, StartupDownloadService::class.java)

            intent.putExtra(ACTION_EXTRA, GlobalActionType.PAUSE_ALL)

            smartStartService(context, intent)
        }

        /**
         * Sends DELETE_ALL, and deleteAll always clears the map and stops the service.
         */
        fun deleteAndStop(context: Context) {
            val intent = Intent(context, StartupDownloadService::class.java)

            intent.putExtra(ACTION_EXTRA, GlobalActionType.DELETE_ALL)

            smartStartService(context, intent)
        }
    }
}
