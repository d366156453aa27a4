// Stand-in for libVLC (org.videolan.libvlc), whose classes need native libraries that can't load
// here. VLC is the renderer, so this is a plain stand-in that lets the app's own player code run: the
// player takes the media and the surfaces, opens the media (a URL that doesn't answer is an error)
// and reports the player events from a clock; it decodes and draws nothing.
package org.videolan.libvlc

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceView
import org.videolan.libvlc.interfaces.IVLCVout
import kotlin.concurrent.thread

class MediaPlayer(val libVLC: LibVLC) {

    class Event internal constructor(
        val type: Int,
        val timeChanged: Long = 0,
        val positionChanged: Float = 0f,
        val lengthChanged: Long = 0,
        /** Percent of the cache filled, for Buffering. */
        val buffering: Float = 0f
    ) {
        companion object {
            const val MediaChanged = 0x100
            const val Opening = 0x102
            const val Buffering = 0x103
            const val Playing = 0x104
            const val Paused = 0x105
            const val Stopped = 0x106
            const val EndReached = 0x109
            const val EncounteredError = 0x10a
            const val TimeChanged = 0x10b
            const val PositionChanged = 0x10c
            const val LengthChanged = 0x111
        }
    }

    /** Called on the main thread. */
    fun interface EventListener {
        fun onEvent(event: Event)
    }

    class TrackDescription internal constructor(val id: Int, val name: String)

    private enum class State { STOPPED, OPENING, PLAYING, PAUSED, ERROR }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: EventListener? = null
    private var state = State.STOPPED
    private var playWhenOpened = true
    /** Counts opens, so that the answer of an open that was stopped meanwhile is dropped. */
    private var openCount = 0
    private var knownLength = 0L
    private var playedMs = 0L
    private var playingSince = 0L
    private val subtitles = mutableListOf<Uri>()

    private val clock = object : Runnable {
        override fun run() {
            if (state != State.PLAYING) return
            val now = time
            if (knownLength in 1..now) {
                playedMs = knownLength
                state = State.STOPPED
                send(Event(Event.TimeChanged, timeChanged = knownLength))
                send(Event(Event.PositionChanged, positionChanged = 1f))
                send(Event(Event.EndReached))
                send(Event(Event.Stopped))
            } else {
                send(Event(Event.TimeChanged, timeChanged = now))
                if (knownLength > 0) send(Event(Event.PositionChanged, positionChanged = position))
                handler.postDelayed(this, CLOCK_MS)
            }
        }
    }

    /** Setting it stops what plays. */
    var media: Media? = null
        set(value) {
            stop()
            field = value
            knownLength = 0
            playedMs = 0
            subtitles.clear()
            spuTrack = -1
            send(Event(Event.MediaChanged))
        }

    @get:JvmName("getVLCVout")
    val vlcVout: IVLCVout = object : IVLCVout {
        private var videoView: SurfaceView? = null
        private var subtitlesView: SurfaceView? = null
        private var attached = false

        override fun setVideoView(videoSurfaceView: SurfaceView) {
            videoView = videoSurfaceView
        }

        override fun setSubtitlesView(subtitlesSurfaceView: SurfaceView) {
            subtitlesView = subtitlesSurfaceView
        }

        override fun attachViews() {
            attached = videoView != null
        }

        override fun detachViews() {
            attached = false
        }

        override fun areViewsAttached() = attached

        override fun setWindowSize(width: Int, height: Int) = Unit
    }

    /** "16:9" and the like, or null for the media's own; kept, as nothing is drawn. */
    var aspectRatio: String? = null

    /** 0 to fit the window. */
    var scale = 0f

    val isPlaying: Boolean
        get() = state == State.PLAYING

    /** Played ms, from the clock while playing; setting it seeks (while opening, kept for the play, no tick). */
    var time: Long
        get() = if (state == State.PLAYING) playedMs + SystemClock.uptimeMillis() - playingSince else playedMs
        set(value) {
            playedMs = if (knownLength > 0) value.coerceIn(0, knownLength) else value.coerceAtLeast(0)
            playingSince = SystemClock.uptimeMillis()
            if (state != State.OPENING) send(Event(Event.TimeChanged, timeChanged = playedMs))
        }

    /** ms; -1 without a media, 0 while unknown (a live stream, or a media that doesn't tell). */
    val length: Long
        get() = if (media == null) -1 else knownLength

    /** Share of the length played, 0 to 1; 0 while the length is unknown. */
    var position: Float
        get() = if (knownLength > 0) time.toFloat() / knownLength else 0f
        set(value) {
            if (knownLength > 0) time = (value * knownLength).toLong()
        }

    /** Subtitle tracks: "Disable" (-1), then the added subtitle files; null when there are none. */
    val spuTracks: Array<TrackDescription>?
        get() = if (subtitles.isEmpty()) null else
            arrayOf(TrackDescription(-1, "Disable")) +
                subtitles.mapIndexed { id, uri -> TrackDescription(id, uri.lastPathSegment ?: uri.toString()) }

    /** The shown subtitle track's id, -1 for none. */
    var spuTrack = -1

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    /** Adds a subtitle file to the media, shown at once when select is true. */
    fun addSlave(type: Int, uri: Uri, select: Boolean): Boolean {
        if (type != Media.Slave.Type.Subtitle) return false
        subtitles.add(uri)
        if (select) spuTrack = subtitles.size - 1
        return true
    }

    fun play() {
        val media = media ?: return
        playWhenOpened = true
        when (state) {
            State.PLAYING, State.OPENING -> Unit
            State.PAUSED -> startClock()
            State.STOPPED, State.ERROR -> {
                state = State.OPENING
                playedMs = 0
                val open = ++openCount
                send(Event(Event.Opening))
                thread(isDaemon = true, name = "vlc-open") {
                    val length = media.open()
                    handler.post { if (open == openCount && state == State.OPENING) opened(length) }
                }
            }
        }
    }

    private fun opened(length: Long?) {
        if (length == null) {
            state = State.ERROR
            send(Event(Event.EncounteredError))
            return
        }
        knownLength = length
        if (length > 0) send(Event(Event.LengthChanged, lengthChanged = length))
        send(Event(Event.Buffering, buffering = 100f))
        if (playWhenOpened) startClock() else {
            state = State.PAUSED
            send(Event(Event.Paused))
        }
    }

    private fun startClock() {
        state = State.PLAYING
        playingSince = SystemClock.uptimeMillis()
        send(Event(Event.Playing))
        handler.postDelayed(clock, CLOCK_MS)
    }

    fun pause() {
        when (state) {
            State.OPENING -> playWhenOpened = false
            State.PLAYING -> {
                playedMs = time
                state = State.PAUSED
                handler.removeCallbacks(clock)
                send(Event(Event.Paused))
            }
            else -> Unit
        }
    }

    fun stop() {
        openCount++
        handler.removeCallbacks(clock)
        if (state == State.STOPPED) return
        state = State.STOPPED
        playedMs = 0
        send(Event(Event.Stopped))
    }

    /** Stops without telling the listener, which is dropped. */
    fun release() {
        listener = null
        stop()
    }

    private fun send(event: Event) {
        handler.post { listener?.onEvent(event) }
    }

    private companion object {
        const val CLOCK_MS = 250L
    }
}
