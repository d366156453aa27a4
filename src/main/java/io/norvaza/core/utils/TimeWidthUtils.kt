package io.norvaza.core.utils

import java.util.Date
import java.util.TimeZone

/**
 * Maps time spans to widths on a time line where timeDistance milliseconds take pixelDistance
 * pixels, e.g. 500 px per 30 minutes.
 */
class TimeWidthUtils(private val pixelDistance: Int, private val timeDistance: Long) {

    /**
     * count marks timeDistance apart, from start rounded down to a whole step of local time, e.g.
     * 14:17 with 30-minute steps gives 14:00, 14:30, 15:00 …
     */
    fun createDiscreteTimeList(start: Date, count: Int): List<Date> {
        val offset = TimeZone.getDefault().getOffset(start.time)
        val first = (start.time + offset).floorDiv(timeDistance) * timeDistance - offset
        return List(count) { Date(first + it * timeDistance) }
    }

    /** The width of the span from start to stop; never negative. */
    fun getWidth(start: Date, stop: Date): Int =
        ((stop.time - start.time).coerceAtLeast(0) * pixelDistance / timeDistance).toInt()
}
