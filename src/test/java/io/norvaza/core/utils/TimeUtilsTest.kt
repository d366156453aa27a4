/*
 * Checks TimeUtils formatting of a fixed instant. The default Locale and TimeZone are set to US
 * and offset 0 before each test and restored after it, because the tests show that formatting
 * follows the process-wide defaults. tearDown also puts the shared timeFormat back to twelve-hour,
 * so a clock chosen in one test does not carry into the next.
 */
package io.norvaza.core.utils

import io.norvaza.data.enumes.TimeFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeUtilsTest {

    private val defaultZone = TimeZone.getDefault()
    private val defaultLocale = Locale.getDefault()

    // 2022-03-07 12:05 UTC, a Monday.
    private val noonUtc = Date(1646654700000L)

    @Before
    fun setUp() {
        Locale.setDefault(Locale.US)
        TimeZone.setDefault(TimeUtils.getTimeZone(0))
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(defaultZone)
        Locale.setDefault(defaultLocale)
        TimeUtils.timeFormat = TimeFormat.TWELVE_HOUR
    }

    @Test
    fun timesFollowTheChosenClockAndTheZoneSetAfterwards() {
        assertEquals("12:05 PM", TimeUtils.getTimeString(noonUtc))
        TimeUtils.timeFormat = TimeFormat.TWENTY_FOUR_HOUR
        assertEquals("12:05", TimeUtils.getTimeString(noonUtc))

        // Settings apply a zone by offset process-wide; later formatting follows it.
        TimeZone.setDefault(TimeUtils.getTimeZone(-5))
        assertEquals(-5, TimeUtils.getLocalTimeZone())
        // 12:05 UTC at offset -5 is 07:05; at +13 it is 01:05 on the next day, which is why the
        // day and date strings read Tuesday, 8 March.
        assertEquals("07:05", TimeUtils.getTimeString(noonUtc))
        TimeZone.setDefault(TimeUtils.getTimeZone(13))
        assertEquals("01:05", TimeUtils.getTimeString(noonUtc))
        assertEquals("Tuesday, 8 March", TimeUtils.getDayString(noonUtc))
        assertEquals("8 Mar 2022", TimeUtils.getDateString(noonUtc))
        assertEquals(null, TimeUtils.getTimeString(null))
    }

    @Test
    fun durationsInHoursMinutesAndSeconds() {
        // 5,400,000 ms is 90 minutes, shown as 1h 30m; 2,730,000 ms is 45.5 minutes, shown as 45m
        // with the zero hours and the seconds left out.
        assertEquals("1h 30m", TimeUtils.getHourMin(5_400_000))
        assertEquals("45m", TimeUtils.getHourMin(2_730_000))
        // The renewal warning counts whole hours left: 30.5 hours give 30.
        assertEquals(30, TimeUtils.millsToHour(109_800_000))
        // 10,000 ms is 10 seconds.
        assertEquals(10L, TimeUtils.millsToSecond(10_000))
    }
}
