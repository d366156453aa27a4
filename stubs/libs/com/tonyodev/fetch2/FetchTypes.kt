// Stand-in for part of the Fetch download library (com.tonyodev.fetch2), which no registry serves:
// the request, download, status, error, configuration and listener types that the app calls,
// written from its callers. Fetch.kt does the downloading.
package com.tonyodev.fetch2

import android.content.Context
import com.tonyodev.fetch2core.DownloadBlock

/** A file to fetch from url into file (an absolute path). The same url and file give the same id. */
class Request(val url: String, val file: String) {
    val id: Int = 31 * url.hashCode() + file.hashCode()
}

enum class Status {
    QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED
}

enum class Error {
    NONE,
    /** The server answered with a status other than 2xx. */
    REQUEST_NOT_SUCCESSFUL,
    UNKNOWN_HOST,
    CONNECTION_TIMED_OUT,
    /** Reading the answer or writing the file failed. */
    UNKNOWN_IO_ERROR,
    /** enqueue: a download with this url and file is still queued, running or paused. */
    REQUEST_ALREADY_EXIST
}

/** The state of a download when the callback that carries it was sent; later changes don't show in it. */
class Download internal constructor(
    val id: Int,
    val url: String,
    val file: String,
    val status: Status,
    /** Bytes written to file so far. */
    val downloaded: Long,
    /** The file's length, or -1 while the server hasn't told it. */
    val total: Long,
    val error: Error
) {
    /** Percent written, or -1 while the total is unknown. */
    val progress: Int
        get() = if (total > 0) (downloaded * 100 / total).toInt() else -1
}

class FetchConfiguration private constructor(val appContext: Context, val concurrentLimit: Int) {
    class Builder(context: Context) {
        private val appContext = context.applicationContext ?: context
        private var concurrentLimit = 1

        /** At most this many downloads run at once; the others wait in the queue. */
        fun setDownloadConcurrentLimit(limit: Int) = apply { concurrentLimit = limit }

        fun build() = FetchConfiguration(appContext, concurrentLimit)
    }
}

/**
 * Called on the main thread. A download goes onAdded, onQueued, onStarted, onProgress...,
 * onDownloadBlockUpdated, onCompleted; or it stops at onError, onPaused (then onResumed and on
 * again), onCancelled, onRemoved or onDeleted. onWaitingNetwork comes while it waits for a network.
 */
interface FetchListener {
    fun onAdded(download: Download)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onWaitingNetwork(download: Download)
    fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
    fun onCompleted(download: Download)
    fun onError(download: Download, error: Error, throwable: Throwable?)
    fun onPaused(download: Download)
    fun onResumed(download: Download)
    fun onCancelled(download: Download)
    fun onRemoved(download: Download)
    fun onDeleted(download: Download)
}
