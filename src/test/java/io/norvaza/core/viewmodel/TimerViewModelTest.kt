/*
 * Checks TimerViewModel's countdown by recording every TimerState it publishes while Robolectric's
 * main looper clock moves on by whole minutes. The observer is registered in init before any test
 * starts the timer, so states holds the full history from the first value on.
 */
package io.norvaza.core.viewmodel

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimerViewModelTest {

    private val timer = TimerViewModel()
    private val states = mutableListOf<TimerViewModel.TimerState>()

    init {
        timer.getTimerData().observeForever { states.add(it) }
    }

    private fun minutesPass(minutes: Long) = shadowOf(Looper.getMainLooper()).idleFor(minutes, TimeUnit.MINUTES)

    @Test
    fun countsDownTheChosenMinutesThenFinishes() {
        // Option 0 is expected to start a 15-minute countdown, reported in minutes.
        timer.startTimer(0)
        assertEquals(TimerViewModel.State.IN_PROGRESS, states.last().state)
        assertEquals(15L, states.last().time?.duration)
        assertEquals(TimeUnit.MINUTES, states.last().time?.timeUnit)

        minutesPass(14)
        assertEquals(1L, states.last().time?.duration)
        // One state per minute so far: 15 at the start and then one for each of the 14 minutes
        // that passed, down to 1.
        assertEquals((15L downTo 1L).toList(), states.map { it.time?.duration })

        // The fifteenth minute ends the countdown: FINISHED, with no time left to show.
        minutesPass(1)
        assertEquals(TimerViewModel.State.FINISHED, states.last().state)
        assertNull(states.last().time)
    }

    @Test
    fun turningOffOrCancellingStopsTheCountdown() {
        timer.startTimer(1)
        minutesPass(5)
        // Passing -1 while a countdown runs reports CANCELLED.
        timer.startTimer(-1)
        assertEquals(TimerViewModel.State.CANCELLED, states.last().state)

        timer.startTimer(0)
        timer.cancelTimer()
        // The count is taken after the cancel, so any further tick in the next hour would change
        // it.
        val count = states.size
        minutesPass(60)
        assertEquals(count, states.size)
        assertEquals(TimerViewModel.State.CANCELLED, states.last().state)
    }
}
