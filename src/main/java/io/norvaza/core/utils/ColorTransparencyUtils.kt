package io.norvaza.core.utils

import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object ColorTransparencyUtils {
    /**
     * The colour with its alpha set from opacity, 0 (clear) to 1 (opaque).
     */
    fun setOpacity(color: Int, opacity: Float): Int =
        ColorUtils.setAlphaComponent(color, (opacity.coerceIn(0f, 1f) * 255).roundToInt())
}
