package io.norvaza.data.interfaces

/**
 * An item that can be downloaded for offline play, with the stored state of its download.
 */
interface Downloadable {
    var status: Status
    var downloadId: Long?
    var byteSize: Long?
    var totalByteSize: Long?
    var pathToFile: String?

    /**
     * Whether the service lets this media be downloaded at all.
     */
    val downloadAllowed: Boolean

    /**
     * Downloaded share in percent, 100.0 once every byte is in; null while the total is unknown.
     */
    val downloadProgress: Double?
        get() {
            val total = totalByteSize?.takeIf { it > 0 } ?: return null
            return (byteSize ?: 0L) * 100.0 / total
        }

    val isDownloaded: Boolean
        get() = status == Status.SUCCESS

    /**
     * Offered only while no download was started: a failed one is restarted from the downloads
     * screen, and the download service enqueues NOT_DOWNLOADED items only.
     */
    val isAbleToDownload: Boolean
        get() = downloadAllowed && status == Status.NOT_DOWNLOADED

    enum class Status {
        NOT_DOWNLOADED,
        PENDING,
        IN_PROGRESS,
        PAUSED,
        SUCCESS,
        FAILED
    }
}
