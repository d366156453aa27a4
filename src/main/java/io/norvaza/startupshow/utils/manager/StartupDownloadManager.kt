package io.norvaza.startupshow.utils.manager

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.Func
import io.norvaza.data.enumes.DownloadStatus
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.playable.PlayableVod
import io.norvaza.startupshow.utils.implementation.StartupFetchListener
import java.io.File
import javax.inject.Inject

/**
 * The download service's side of the one Fetch: starts, pauses, resumes and deletes the downloads of
 * movies and episodes, and tells the service which item a download id stands for and what happens
 * to it. A new manager comes with every service, so it listens to Fetch only while the service
 * observes downloadLiveData.
 */
class StartupDownloadManager @Inject constructor(private val fetch: Fetch) {

    private val items = MutableLiveData<Pair<Pair<Downloadable, Long>, Boolean>>()

    /** The latest state of each download this manager has heard of, for invalidateStatus. */
    private val downloads = mutableMapOf<Int, Download>()

    /**
     * An item with its download id once Fetch has queued it; the flag asks the service to store it
     * as PENDING.
     */
    val itemLiveData: LiveData<Pair<Pair<Downloadable, Long>, Boolean>> get() = items

    /** Every Fetch event, on the main thread. */
    val downloadLiveData: LiveData<Pair<Download, DownloadStatus>> = object : MutableLiveData<Pair<Download, DownloadStatus>>() {
        private val listener = StartupFetchListener { (download, status) ->
            download?.let {
                downloads[it.id] = it
                value = it to status
            }
        }

        override fun onActive() {
            fetch.addListener(listener)
        }

        override fun onInactive() {
            fetch.removeListener(listener)
        }
    }

    /**
     * Downloads the item's media into the app's movies folder, on the SD card when useSdCard;
     * onError runs when there is no link or Fetch refuses the request.
     */
    fun download(context: Context, item: Downloadable, useSdCard: Boolean, onError: () -> Unit) {
        val url = (item as? PlayableVod)?.mediaUrl ?: return onError()
        val folders = context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES).filterNotNull()
        val folder = (if (useSdCard) folders.getOrNull(1) else folders.firstOrNull()) ?: context.filesDir
        // One file per item, so that items sharing a link still get downloads of their own.
        val name = "${item.javaClass.simpleName}-${(item as Identifiable).id}-${Uri.parse(url).lastPathSegment}"
        val request = Request(url, File(folder, name).absolutePath)
        // Fetch answers on the main thread before its first event, so the service knows the item by then.
        fetch.enqueue(request, Func {
            item.downloadId = request.id.toLong()
            item.pathToFile = request.file
            items.value = (item to request.id.toLong()) to true
        }, Func { onError() })
    }

    fun pause(item: Downloadable) {
        item.downloadId?.let { fetch.pause(it.toInt()) }
    }

    fun pause(ids: List<Int>) {
        fetch.pause(ids)
    }

    /** The item is handed on again (not to be stored), so that a service started since follows it. */
    fun resume(item: Downloadable) {
        item.downloadId?.let { fetch.resume(it.toInt()); items.value = (item to it) to false }
    }

    fun resume(ids: List<Int>) {
        fetch.resume(ids)
    }

    /** Stops the download and deletes its file. */
    fun delete(item: Downloadable) {
        item.downloadId?.let { fetch.delete(it.toInt()) }
    }

    fun delete(ids: List<Int>) {
        fetch.delete(ids)
    }

    fun deleteSeason(ids: List<Int>) = delete(ids)

    fun pauseAllDownloads() {
        fetch.getDownloads(Func { list -> fetch.pause(list.map { it.id }) })
    }

    /**
     * Copies the state of the item's download into it: status, bytes and file. A deleted or removed
     * download leaves the item as never downloaded.
     */
    fun invalidateStatus(item: Downloadable): Downloadable = item.apply {
        val download = downloadId?.let { downloads[it.toInt()] } ?: return@apply
        status = when (download.status) {
            Status.QUEUED -> Downloadable.Status.PENDING
            Status.DOWNLOADING -> Downloadable.Status.IN_PROGRESS
            Status.PAUSED -> Downloadable.Status.PAUSED
            Status.COMPLETED -> Downloadable.Status.SUCCESS
            Status.FAILED, Status.CANCELLED -> Downloadable.Status.FAILED
            Status.REMOVED, Status.DELETED -> Downloadable.Status.NOT_DOWNLOADED
        }
        val kept = status != Downloadable.Status.NOT_DOWNLOADED
        byteSize = download.downloaded.takeIf { kept }
        totalByteSize = download.total.takeIf { kept && it >= 0 }
        pathToFile = download.file.takeIf { kept }
    }
}
