package io.norvaza.data.enumes

/**
 * One constant per Fetch listener event. This is the event of a running download, not the stored
 * state of an item (that is Downloadable.Status).
 */
enum class DownloadStatus {
    ADDED,
    CANCELLED,
    COMPLETED,
    DELETED,
    DOWNLOAD_BLOCK_UPDATED,
    ERROR,
    PAUSED,
    DOWNLOADING,
    QUEUED,
    REMOVED,
    RESUMED,
    STARTED,
    WAITING_NETWORK
}
