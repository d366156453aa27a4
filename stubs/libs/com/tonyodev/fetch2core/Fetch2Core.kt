// Stand-in for part of the Fetch download library (com.tonyodev.fetch2core), which no registry
// serves: the few core types that the app's Fetch callers name, written from those callers.
package com.tonyodev.fetch2core

/** A result handed back on the main thread. */
fun interface Func<R> {
    fun call(result: R)
}

/**
 * A byte range of a download. This stand-in fetches each file over one connection, so a download
 * has one block: the whole file.
 */
class DownloadBlock(
    val downloadId: Int,
    val blockPosition: Int,
    val startByte: Long,
    val endByte: Long,
    val downloadedBytes: Long
)
