package io.norvaza.core.utils

import android.graphics.Color
import androidx.annotation.ColorInt
import io.norvaza.data.entity.BrandingInfo

/**
 * The service's branding for this process: screens tint with color and show logo when they have
 * them, and keep their own look otherwise.
 */
object BrandingUtils {
    /** URL of the service's logo. */
    var logo: String? = null
        private set

    @ColorInt
    var color: Int? = null
        private set

    fun init(info: BrandingInfo) {
        logo = info.logo
        // A colour the service writes in a form Android does not read counts as none.
        color = info.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
    }
}
