package io.norvaza.core.viewmodel

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.norvaza.data.entity.Time
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The sleep timer of the player screens: counts down the chosen time and tells when playback must
 * stop. The time left is told in whole minutes, rounded up, once a minute.
 */
class TimerViewModel @Inject constructor() : ViewModel() {

    enum class State {
        IN_PROGRESS,
        FINISHED,
        CANCELLED
    }

    /**
     * time is the time left while IN_PROGRESS, null otherwise.
     */
    class TimerState(val state: State, val time: Time?)

    /**
     * The times offered in the sleep timer dialog.
     */
    val options: List<Time> = listOf(15L, 30L, 45L, 60L, 90L, 120L).map { Time(it, TimeUnit.MINUTES) }

    private val timerState = MutableLiveData<TimerState>()

    private val handler = Handler(Looper.getMainLooper())

    private var endTime = 0L

    private val tick = object : Runnable {
        override fun run() {
            val left = endTime - SystemClock.elapsedRealtime()
            if (left <= 0) {
                timerState.value = TimerState(State.FINISHED, null)
                return
            }
            val minutesLeft = (left + MINUTE - 1) / MINUTE
            timerState.value = TimerState(State.IN_PROGRESS, Time(minutesLeft, TimeUnit.MINUTES))
            // Next when the rounded minutes drop by one.
            handler.postDelayed(this, left - (minutesLeft - 1) * MINUTE)
        }
    }

    fun getTimerData(): LiveData<TimerState> = timerState

    /**
     * Starts the timer with options[option], from now; any other value (the dialog's "turn off"
     * row) cancels it.
     */
    fun startTimer(option: Int) {
        val time = options.getOrNull(option) ?: return cancelTimer()
        handler.removeCallbacks(tick)
        endTime = SystemClock.elapsedRealtime() + time.timeUnit.toMillis(time.duration)
        tick.run()
    }

    fun cancelTimer() {
        handler.removeCallbacks(tick)
        timerState.value = TimerState(State.CANCELLED, null)
    }

    override fun onCleared() {
        handler.removeCallbacks(tick)
    }

    private companion object {
        val MINUTE = TimeUnit.MINUTES.toMillis(1)
    }
}
