/*
 * Turns the Fetch download library's many listener callbacks into one callback that receives the
 * download paired with a DownloadStatus value. Each override logs a short tag with Timber and then
 * forwards the event. A caller can therefore handle every lifecycle change in a single branch over
 * DownloadStatus instead of implementing the whole FetchListener interface. No state is kept
 * between calls beyond the callback given at construction.
 */
package io.norvaza.startupshow.utils.implementation

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2core.DownloadBlock
import io.norvaza.data.enumes.DownloadStatus
import kotlin.Pair
import timber.log.Timber

/**
 * The callback's first element is nullable in its type, but every override here passes the
 * non-null Download it was given.
 */
class StartupFetchListener(private val downloadCallback: (Pair<Download?, DownloadStatus>) -> Unit) : FetchListener {
    override fun onAdded(download: Download) {
        Timber.d("Added")
        downloadCallback.invoke(Pair(download,DownloadStatus.ADDED))
    }

    override fun onCancelled(download: Download) {
        Timber.d("Cancelled")
        downloadCallback.invoke(Pair(download,DownloadStatus.CANCELLED))
    }

    override fun onCompleted(download: Download) {
        Timber.d("Completed")
        downloadCallback.invoke(Pair(download,DownloadStatus.COMPLETED))
    }

    override fun onDeleted(download: Download) {
        Timber.d("Deleted")
        downloadCallback.invoke(Pair(download,DownloadStatus.DELETED))
    }

    /**
     * This can fire many times for one download, once per block update; the block itself and the
     * total block count are dropped.
     */
    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
        Timber.d("Block")
        downloadCallback.invoke(Pair(download,DownloadStatus.DOWNLOAD_BLOCK_UPDATED))
    }

    /**
     * Only the error name reaches the log; the throwable is discarded and the callback gets just
     * the ERROR status.
     */
    override fun onError(download: Download, error: Error, throwable: Throwable?) {
        Timber.d("Error  ${error.name}")
        downloadCallback.invoke(Pair(download,DownloadStatus.ERROR))
    }

    override fun onPaused(download: Download) {
        Timber.d("Paused")
        downloadCallback.invoke(Pair(download,DownloadStatus.PAUSED))
    }

    /**
     * ETA and speed are not forwarded, so a receiver wanting progress figures has to read them
     * from the Download object.
     */
    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        Timber.d("Progress")
        downloadCallback.invoke(Pair(download,DownloadStatus.DOWNLOADING))
    }

    /**
     * The waitingOnNetwork flag is ignored, so this always reports QUEUED; WAITING_NETWORK comes
     * only from onWaitingNetwork.
     */
    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
        Timber.d("Queued")
        downloadCallback.invoke(Pair(download,DownloadStatus.QUEUED))
    }

    override fun onRemoved(download: Download) {
        Timber.d("Removed")
        downloadCallback.invoke(Pair(download,DownloadStatus.REMOVED))
    }

    override fun onResumed(download: Download) {
        Timber.d("Resumed")
        downloadCallback.invoke(Pair(download,DownloadStatus.RESUMED))
    }

    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
        Timber.d("Started")
        downloadCallback.invoke(Pair(download,DownloadStatus.STARTED))
    }

    override fun onWaitingNetwork(download: Download) {
        Timber.d("Network")
        downloadCallback.invoke(Pair(download,DownloadStatus.WAITING_NETWORK))
    }
}
