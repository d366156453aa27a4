package io.norvaza.core.utils

import io.norvaza.data.enumes.TimeFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Times and dates as the app shows them. Formats are built on each call, so they follow the
 * default time zone and locale the user picks in Settings.
 */
object TimeUtils {
    private const val SECOND = 1000L
    private const val MINUTE = 60 * SECOND
    private const val HOUR = 60 * MINUTE

    /** The clock the times of day are shown in; MainActivity sets it from the settings. */
    var timeFormat: TimeFormat = TimeFormat.TWELVE_HOUR

    val currentTime: Long get() = System.currentTimeMillis()

    /** The current offset of the default time zone from UTC, in whole hours, e.g. 3 for Moscow. */
    fun getLocalTimeZone(): Int = (TimeZone.getDefault().getOffset(currentTime) / HOUR).toInt()

    /** A fixed zone offset hours from UTC, e.g. -5 gives GMT-05:00. */
    fun getTimeZone(offset: Int): TimeZone = TimeZone.getTimeZone(if (offset < 0) "GMT$offset" else "GMT+$offset")

    /** Whole hours, cut towards zero: 30.5 hours give 30. */
    fun millsToHour(mills: Long): Int = (mills / HOUR).toInt()

    fun millsToSecond(mills: Long): Long = mills / SECOND

    /** A duration as hours and minutes, e.g. 5 400 000 ms gives "1h 30m" and 45 minutes "45m". */
    fun getHourMin(mills: Long): String {
        val hours = mills / HOUR
        val minutes = mills % HOUR / MINUTE
        return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
    }

    /** The time of day in the chosen clock, "2:05 PM" or "14:05"; null for no date. */
    fun getTimeString(date: Date?): String? {
        val pattern = if (timeFormat == TimeFormat.TWENTY_FOUR_HOUR) "HH:mm" else "h:mm a"
        return date?.let { format(pattern, it) }
    }

    /** The day of a programme, e.g. "Monday, 7 March"; empty for no date. */
    fun getDayString(date: Date?): String = date?.let { format("EEEE, d MMMM", it) }.orEmpty()

    /** The date of an episode or a sport event, e.g. "7 Mar 2022"; empty for no date. */
    fun getDateString(date: Date?): String = date?.let { format("d MMM yyyy", it) }.orEmpty()

    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
