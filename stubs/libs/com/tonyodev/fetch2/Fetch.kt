// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves: the
// downloader behind the app's StartupDownloadManager, written from its callers. It downloads for real
// over HTTP(S) with java.net (so the app's default SSL socket factory applies), one connection per
// file and no more files at once than the configured limit; a resumed file goes on with a Range
// request. It keeps its downloads in a file of the app's files folder, so that they outlive the process
// as the library's own database does.
package com.tonyodev.fetch2

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Func
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

class Fetch private constructor(private val configuration: FetchConfiguration) {

    /** A download's live state, guarded by lock. */
    private class Entry(val request: Request) {
        var status = Status.QUEUED
        var error = Error.NONE
        var downloaded = 0L
        var total = -1L
        var running = false
        var waitingNetwork = false

        fun snapshot() = Download(request.id, request.url, request.file, status, downloaded, total, error)
    }

    private val lock = Any()
    private val entries = LinkedHashMap<Int, Entry>()
    private val listeners = CopyOnWriteArraySet<FetchListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val workers = Executors.newCachedThreadPool { Thread(it, "fetch-download").apply { isDaemon = true } }

    /** Workers still running, those of removed downloads included, so the limit holds while they stop. */
    private var runningCount = 0
    private var networkRetryPosted = false

    /** One line a download: url, file, status, error, bytes written, total. */
    private val store = File(configuration.appContext.filesDir, "fetch-downloads.tsv")

    init {
        // A download that was running when the process ended goes on from the bytes it has.
        if (store.exists()) for (fields in store.readLines().map { it.split('\t') }) {
            val entry = Entry(Request(fields[0], fields[1]))
            entry.status = Status.valueOf(fields[2]).takeIf { it != Status.DOWNLOADING } ?: Status.QUEUED
            entry.error = Error.valueOf(fields[3])
            entry.downloaded = fields[4].toLong()
            entry.total = fields[5].toLong()
            entries[entry.request.id] = entry
        }
        schedule()
    }

    fun addListener(listener: FetchListener) = apply { listeners.add(listener) }

    fun removeListener(listener: FetchListener) = apply { listeners.remove(listener) }

    /**
     * Queues request: func gets it back once queued, func2 gets the error if it isn't. A finished,
     * failed or cancelled download with the same id starts again from the first byte.
     */
    @JvmOverloads
    fun enqueue(request: Request, func: Func<Request>? = null, func2: Func<Error>? = null): Fetch {
        synchronized(lock) {
            val old = entries[request.id]
            if (old != null && old.status in ACTIVE) {
                func2?.let { mainHandler.post { it.call(Error.REQUEST_ALREADY_EXIST) } }
                return this
            }
            // An old entry is reused: its worker, if still stopping, holds it until it has stopped.
            val queued = old ?: Entry(request).also { entries[request.id] = it }
            queued.status = Status.QUEUED
            queued.error = Error.NONE
            queued.downloaded = 0
            queued.total = -1
            func?.let { mainHandler.post { it.call(request) } }
            send(queued) { listener, download -> listener.onAdded(download) }
            send(queued) { listener, download -> listener.onQueued(download, !networkAvailable()) }
        }
        schedule()
        return this
    }

    fun pause(id: Int) = pause(listOf(id))

    fun pause(ids: List<Int>) = change(ids, ACTIVE - Status.PAUSED, Status.PAUSED) { listener, download ->
        listener.onPaused(download)
    }

    fun resume(id: Int) = resume(listOf(id))

    fun resume(ids: List<Int>): Fetch {
        change(ids, listOf(Status.PAUSED), Status.QUEUED) { listener, download -> listener.onResumed(download) }
        schedule()
        return this
    }

    fun cancel(id: Int) = cancel(listOf(id))

    fun cancel(ids: List<Int>) =
        change(ids, ACTIVE, Status.CANCELLED) { listener, download ->
            listener.onCancelled(download)
        }

    /** Forgets the downloads and keeps their files. */
    fun remove(id: Int) = remove(listOf(id))

    fun remove(ids: List<Int>) = drop(ids, Status.REMOVED) { listener, download -> listener.onRemoved(download) }

    /** Forgets the downloads and deletes their files. */
    fun delete(id: Int) = delete(listOf(id))

    fun delete(ids: List<Int>) = drop(ids, Status.DELETED) { listener, download ->
        listener.onDeleted(download)
    }

    fun getDownloads(func: Func<List<Download>>): Fetch {
        val downloads = synchronized(lock) { entries.values.map { it.snapshot() } }
        mainHandler.post { func.call(downloads) }
        return this
    }

    /** func gets null when no download has this id. */
    fun getDownload(id: Int, func: Func<Download?>): Fetch {
        val download = synchronized(lock) { entries[id]?.snapshot() }
        mainHandler.post { func.call(download) }
        return this
    }

    private fun change(ids: List<Int>, from: List<Status>, to: Status, event: (FetchListener, Download) -> Unit): Fetch {
        synchronized(lock) {
            for (entry in ids.mapNotNull { entries[it] }.filter { it.status in from }) {
                entry.status = to
                send(entry, event)
            }
        }
        return this
    }

    private fun drop(ids: List<Int>, to: Status, event: (FetchListener, Download) -> Unit): Fetch {
        synchronized(lock) {
            for (entry in ids.mapNotNull { entries.remove(it) }) {
                entry.status = to
                // A worker still writing it stops at its next chunk and writes into the unlinked file.
                if (to == Status.DELETED) File(entry.request.file).delete()
                send(entry, event)
            }
        }
        return this
    }

    /**
     * Posts the entry's state as it is now, and stores every download's; callers hold lock, so events
     * keep the order of the changes.
     */
    private fun send(entry: Entry, event: (FetchListener, Download) -> Unit) {
        val download = entry.snapshot()
        store.writeText(entries.values.joinToString("") {
            "${it.request.url}\t${it.request.file}\t${it.status}\t${it.error}\t${it.downloaded}\t${it.total}\n"
        })
        mainHandler.post { listeners.forEach { event(it, download) } }
    }

    private fun networkAvailable(): Boolean {
        val manager = configuration.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Starts queued downloads, in the order they were queued, while fewer than the limit run. */
    private fun schedule() {
        synchronized(lock) {
            for (entry in entries.values.filter { it.status == Status.QUEUED && !it.running }) {
                if (runningCount >= configuration.concurrentLimit) return
                if (!networkAvailable()) {
                    if (!entry.waitingNetwork) send(entry) { listener, download -> listener.onWaitingNetwork(download) }
                    entry.waitingNetwork = true
                    if (!networkRetryPosted) {
                        networkRetryPosted = true
                        mainHandler.postDelayed({ synchronized(lock) { networkRetryPosted = false }; schedule() }, NETWORK_RETRY_MS)
                    }
                    continue
                }
                entry.waitingNetwork = false
                entry.status = Status.DOWNLOADING
                entry.running = true
                runningCount++
                send(entry) { listener, download -> listener.onStarted(download, listOf(block(download)), 1) }
                workers.execute { download(entry) }
            }
        }
    }

    private fun block(download: Download) =
        DownloadBlock(download.id, 0, 0, if (download.total < 0) -1 else download.total - 1, download.downloaded)

    private fun download(entry: Entry) {
        var failure: Error? = null
        var cause: Throwable? = null
        var connection: HttpURLConnection? = null
        var bytesPerSecond = 0L
        try {
            connection = URL(entry.request.url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val from = synchronized(lock) { entry.downloaded }
            if (from > 0) connection.setRequestProperty("Range", "bytes=$from-")
            if (connection.responseCode !in 200..299) {
                failure = Error.REQUEST_NOT_SUCCESSFUL
                return
            }
            // A server that ignores the range sends the whole file again.
            val start = if (connection.responseCode == 206) from else 0L
            val length = connection.contentLengthLong
            File(entry.request.file).absoluteFile.parentFile?.mkdirs()
            RandomAccessFile(entry.request.file, "rw").use { file ->
                // Bytes written after the last counted chunk (a pause can come mid-write) are cut off.
                file.setLength(start)
                file.seek(start)
                synchronized(lock) {
                    if (entry.status != Status.DOWNLOADING) return
                    entry.downloaded = start
                    entry.total = if (length >= 0) start + length else -1
                }
                // Not closed but disconnected (below): closing would first read what is left of it.
                val input = connection.inputStream
                val buffer = ByteArray(BUFFER_SIZE)
                var reportedAt = System.nanoTime()
                var reportedBytes = start
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    file.write(buffer, 0, read)
                    synchronized(lock) {
                        if (entry.status != Status.DOWNLOADING) return
                        entry.downloaded += read
                        val now = System.nanoTime()
                        if (now - reportedAt >= PROGRESS_INTERVAL_NS) {
                            bytesPerSecond = (entry.downloaded - reportedBytes) * 1_000_000_000 / (now - reportedAt)
                            reportProgress(entry, bytesPerSecond)
                            reportedAt = now
                            reportedBytes = entry.downloaded
                        }
                    }
                }
            }
            synchronized(lock) {
                if (entry.status != Status.DOWNLOADING) return
                if (entry.total >= 0 && entry.downloaded < entry.total) {
                    failure = Error.UNKNOWN_IO_ERROR
                    return
                }
                entry.total = entry.downloaded
                reportProgress(entry, bytesPerSecond)
                send(entry) { listener, download -> listener.onDownloadBlockUpdated(download, block(download), 1) }
                entry.status = Status.COMPLETED
                send(entry) { listener, download -> listener.onCompleted(download) }
            }
        } catch (e: Exception) {
            failure = when (e) {
                is UnknownHostException -> Error.UNKNOWN_HOST
                is SocketTimeoutException -> Error.CONNECTION_TIMED_OUT
                else -> Error.UNKNOWN_IO_ERROR
            }
            cause = e
        } finally {
            connection?.disconnect()
            synchronized(lock) {
                entry.running = false
                runningCount--
                failure?.takeIf { entry.status == Status.DOWNLOADING }?.let { error ->
                    entry.status = Status.FAILED
                    entry.error = error
                    send(entry) { listener, download -> listener.onError(download, error, cause) }
                }
            }
            schedule()
        }
    }

    private fun reportProgress(entry: Entry, bytesPerSecond: Long) {
        val left = entry.total - entry.downloaded
        val eta = if (entry.total < 0 || (left > 0 && bytesPerSecond <= 0)) -1L else if (left == 0L) 0L else left * 1000 / bytesPerSecond
        send(entry) { listener, download -> listener.onProgress(download, eta, bytesPerSecond) }
    }

    companion object {
        private const val TIMEOUT_MS = 20_000
        private const val BUFFER_SIZE = 16 * 1024
        private const val PROGRESS_INTERVAL_NS = 500_000_000L
        private const val NETWORK_RETRY_MS = 3_000L
        private val ACTIVE = listOf(Status.QUEUED, Status.DOWNLOADING, Status.PAUSED)

        private var defaultConfiguration: FetchConfiguration? = null
        private var defaultInstance: Fetch? = null

        /** The next getDefaultInstance builds a new instance with this configuration. */
        @JvmStatic
        fun setDefaultInstanceConfiguration(configuration: FetchConfiguration) = synchronized(this) {
            defaultConfiguration = configuration
            defaultInstance = null
        }

        @JvmStatic
        fun getDefaultInstance(): Fetch = synchronized(this) {
            defaultInstance ?: Fetch(checkNotNull(defaultConfiguration) {
                "Fetch.setDefaultInstanceConfiguration must come before getDefaultInstance"
            }).also { defaultInstance = it }
        }
    }
}
