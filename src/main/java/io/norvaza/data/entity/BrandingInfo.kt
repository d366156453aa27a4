package io.norvaza.data.entity

import java.io.Serializable

/**
 * The provider's branding, sent with the login result: logo image URL and accent colour as
 * "#RRGGBB" or "#AARRGGBB".
 */
data class BrandingInfo(
    val logo: String? = null,
    val color: String? = null
) : Serializable
