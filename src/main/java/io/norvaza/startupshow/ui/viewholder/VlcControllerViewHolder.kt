package io.norvaza.startupshow.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.util.Util
import io.norvaza.core.player.managers.VlcPlayerManager
import io.norvaza.core.player.utils.CustomTimeBar
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.setOnLongPressLoop
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.widget.SideIconText
import org.videolan.libvlc.MediaPlayer
import java.util.Formatter
import java.util.Locale

/**
 * The VLC player's controls, what ExoPlayer's controller is to the ExoPlayer screens: they hide a
 * while after the last touch, play and pause, seek by the buttons and the seek bar, and offer a
 * replay once the media has ended. The screen shows and hides the single controls itself.
 */
class VlcControllerViewHolder(private val view: View) {

    companion object {
        private const val LONG_PRESS_LOOP_DELAY = 200L
        private const val SEEK_DISTANCE = 10_000L
    }

    /**
     * True while the user drags the seek bar: the position shown is the dragged one.
     */
    var isSeeking = false

    private lateinit var vlcPlayerManager: VlcPlayerManager
    private var onShow: () -> Unit = {}
    private var onUiHide: () -> Unit = {}
    private var onSubtitlesClick: () -> Unit = {}
    private var onSeekToEnd: () -> Unit = {}
    private var onReplayClicked: () -> Unit = {}

    private var isAlwaysVisible = false
    private var hasEnded = false

    private val hideTimeout = view.resources.getInteger(R.integer.player_navigation_show_timeout).toLong()
    private val hideTask = Runnable { hide() }

    private val playImage = view.findViewById<ImageView>(R.id.play_img)
    private val timeBar = view.findViewById<CustomTimeBar>(R.id.exo_progress)
    private val positionText = view.findViewById<TextView>(R.id.exo_position)
    private val durationText = view.findViewById<TextView>(R.id.exo_duration)

    /**
     * The buttons addLongPressLoop takes by code: 0 resize, 1 lock.
     */
    private val loopViews = listOf<View>(view.findViewById<SideIconText>(R.id.resize_btn), view.findViewById<ImageView>(R.id.lock_button))

    private val timeBuilder = StringBuilder()
    private val timeFormatter = Formatter(timeBuilder, Locale.getDefault())

    /**
     * onShow runs each time the controls come up.
     */
    fun init(activity: FragmentActivity, vlcPlayerManager: VlcPlayerManager, onShow: () -> Unit) {
        this.vlcPlayerManager = vlcPlayerManager
        this.onShow = onShow
        view.findViewById<ImageView>(R.id.back_button).setOnClickListener { activity.onBackPressed() }
        playImage.setOnClickListener {
            restartTimer()
            when {
                hasEnded -> {
                    onReplayClicked()
                    vlcPlayerManager.resume()
                }
                vlcPlayerManager.isPlaying -> vlcPlayerManager.pause()
                else -> vlcPlayerManager.resume()
            }
        }
        val skipText = TimeUtils.millsToSecond(SEEK_DISTANCE).toString()
        view.findViewById<TextView>(R.id.skip_back_text).text = skipText
        view.findViewById<TextView>(R.id.skip_next_text).text = skipText
        view.findViewById<ImageView>(R.id.rewind_image).setOnLongPressLoop(LONG_PRESS_LOOP_DELAY) {
            restartTimer()
            vlcPlayerManager.seekTo((vlcPlayerManager.time - SEEK_DISTANCE).coerceAtLeast(0))
        }
        view.findViewById<ImageView>(R.id.forward_image).setOnLongPressLoop(LONG_PRESS_LOOP_DELAY) {
            restartTimer()
            vlcPlayerManager.seekTo(vlcPlayerManager.time + SEEK_DISTANCE)
        }
        view.findViewById<SideIconText>(R.id.subtitles_icon_text).setOnClickListener {
            restartTimer()
            onSubtitlesClick()
        }
        timeBar.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                isSeeking = true
                view.removeCallbacks(hideTask)
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                positionText.text = format(position)
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                isSeeking = false
                if (!canceled) {
                    vlcPlayerManager.seekTo(position)
                    if (vlcPlayerManager.length in 1..position) onSeekToEnd()
                }
                restartTimer()
            }
        })
        show()
    }

    /**
     * While true the controls stay up, as at the end of the media.
     */
    fun setAlwaysVisible(alwaysVisible: Boolean) {
        if (alwaysVisible == isAlwaysVisible) return
        isAlwaysVisible = alwaysVisible
        if (alwaysVisible) {
            view.removeCallbacks(hideTask)
            view.visibility = View.VISIBLE
        } else restartTimer()
    }

    fun toggleViewAndRestartTimer() {
        if (view.isVisible && !isAlwaysVisible) hide() else show()
    }

    fun setOnUiHide(onUiHide: () -> Unit) {
        this.onUiHide = onUiHide
    }

    fun setOnSubtitlesClick(onSubtitlesClick: () -> Unit) {
        this.onSubtitlesClick = onSubtitlesClick
    }

    /**
     * Runs when the user drags the seek bar to the end.
     */
    fun setOnSeekToEndListener(onSeekToEnd: () -> Unit) {
        this.onSeekToEnd = onSeekToEnd
    }

    /**
     * Runs when the user asks to play the ended media again, before it starts over.
     */
    fun setOnReplayClicked(onReplayClicked: () -> Unit) {
        this.onReplayClicked = onReplayClicked
    }

    /**
     * The action runs on a touch of the button with this code, and again and again while it is held.
     */
    fun addLongPressLoop(code: Int, action: () -> Unit) {
        loopViews[code].setOnLongPressLoop(LONG_PRESS_LOOP_DELAY) {
            restartTimer()
            action()
        }
    }

    /**
     * Follows the player: the play button's icon, and with updateProgress the position, unless the
     * user is dragging it.
     */
    fun onEventListener(vlcPlayerManager: VlcPlayerManager, event: MediaPlayer.Event?, updateProgress: Boolean) {
        when (event?.type) {
            MediaPlayer.Event.Opening, MediaPlayer.Event.Playing -> {
                hasEnded = false
                playImage.setImageResource(R.drawable.ic_pause)
            }
            MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped ->
                playImage.setImageResource(if (hasEnded) R.drawable.ic_replay else R.drawable.ic_play)
            MediaPlayer.Event.EndReached -> {
                hasEnded = true
                playImage.setImageResource(R.drawable.ic_replay)
            }
            MediaPlayer.Event.TimeChanged -> if (updateProgress && !isSeeking) {
                val length = vlcPlayerManager.length.coerceAtLeast(0)
                timeBar.setDuration(length)
                timeBar.setPosition(event.timeChanged)
                positionText.text = format(event.timeChanged)
                durationText.text = format(length)
            }
        }
    }

    private fun show() {
        view.visibility = View.VISIBLE
        onShow()
        restartTimer()
    }

    private fun hide() {
        if (isAlwaysVisible || isSeeking) return
        view.visibility = View.INVISIBLE
        onUiHide()
    }

    private fun restartTimer() {
        view.removeCallbacks(hideTask)
        if (!isAlwaysVisible) view.postDelayed(hideTask, hideTimeout)
    }

    private fun format(mills: Long): String = Util.getStringForTime(timeBuilder, timeFormatter, mills)
}
