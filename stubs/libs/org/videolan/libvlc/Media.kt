// Stand-in for libVLC (org.videolan.libvlc), whose classes need native libraries that can't load
// here. VLC is the renderer, so this is a plain stand-in: see MediaPlayer.kt.
package org.videolan.libvlc

import android.net.Uri
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class Media(val libVLC: LibVLC, val uri: Uri) {

    /** A local file. */
    constructor(libVLC: LibVLC, path: String) : this(libVLC, Uri.fromFile(File(path)))

    /** Kept as given (":network-caching=1500" and the like); nothing reads them. */
    val options = mutableListOf<String>()

    fun addOption(option: String) {
        options.add(option)
    }

    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) = Unit

    fun release() = Unit

    class Slave {
        object Type {
            const val Subtitle = 0
        }
    }

    /**
     * Opens the media as a player would, on a worker thread: null when it can't be had (an HTTP
     * error, no answer, no file), else its length in ms, which only an MP4 header tells here (else 0).
     */
    internal fun open(): Long? = try {
        when (uri.scheme) {
            "http", "https" -> {
                val connection = URL(uri.toString()).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    if (connection.responseCode in 200..299) connection.inputStream.use { mp4Length(it) } else null
                } finally {
                    connection.disconnect()
                }
            }
            null, "file" -> File(uri.path.orEmpty()).takeIf { it.isFile }?.inputStream()?.use { mp4Length(it) }
            // Streams of other kinds (rtsp, udp...) can't be checked without playing them.
            else -> 0L
        }
    } catch (e: Exception) {
        null
    }

    /** The duration in the movie header box (moov/mvhd), if it comes before the media data. */
    private fun mp4Length(input: InputStream): Long = try {
        val data = DataInputStream(input.buffered())
        var read = 0L
        var length = 0L
        while (read < PROBE_LIMIT) {
            val size = data.readInt().toLong() and 0xffffffffL
            val type = String(ByteArray(4).also { data.readFully(it) }, Charsets.ISO_8859_1)
            if (read == 0L && type != "ftyp") break
            if (type == "mvhd") {
                val version = data.readInt() ushr 24
                skip(data, if (version == 1) 16 else 8)
                val timescale = data.readInt()
                val duration = if (version == 1) data.readLong() else data.readInt().toLong() and 0xffffffffL
                if (timescale > 0) length = duration * 1000 / timescale
                break
            }
            if (type == "moov") {
                read += 8
            } else {
                if (size < 8) break
                skip(data, size - 8)
                read += size
            }
        }
        length
    } catch (e: EOFException) {
        0L
    }

    private fun skip(input: InputStream, count: Long) {
        var left = count
        while (left > 0) {
            val skipped = input.skip(left)
            if (skipped <= 0) {
                if (input.read() < 0) throw EOFException()
                left--
            } else left -= skipped
        }
    }

    private companion object {
        const val TIMEOUT_MS = 15_000
        const val PROBE_LIMIT = 1L shl 20
    }
}
