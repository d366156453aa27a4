package io.norvaza.data.entity

import java.io.Serializable

/**
 * Result of a service login.
 */
data class ServiceInfo(
    val brandingInfo: BrandingInfo = BrandingInfo()
) : Serializable
