package io.norvaza.core.utils

import java.text.DecimalFormat

object ByteSizeUtils {
    private val UNITS = listOf("B", "KB", "MB", "GB", "TB")
    private const val STEP = 1024.0

    /**
     * A byte count in the largest unit that keeps it at 1 or more, e.g. 1572864 gives "1.5 MB".
     */
    fun fileSizeString(bytes: Long): String {
        var size = bytes.toDouble()
        var unit = 0
        while (size >= STEP && unit < UNITS.lastIndex) {
            size /= STEP
            unit++
        }
        return DecimalFormat("#.#").format(size) + " " + UNITS[unit]
    }
}
