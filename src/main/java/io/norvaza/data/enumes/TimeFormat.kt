/*
 * Clock style for shown times: twelve-hour or twenty-four-hour.
 */
package io.norvaza.data.enumes

enum class TimeFormat {
    TWELVE_HOUR,
    TWENTY_FOUR_HOUR
}
