package io.norvaza.data.model.authentication

import io.norvaza.data.entity.BrandingInfo
import java.io.Serializable

/**
 * Reply to a service login; the app keeps it as a ServiceInfo.
 */
data class Response(
    val brandingInfo: BrandingInfo = BrandingInfo()
) : Serializable
