package io.norvaza.data.entity

import java.io.Serializable

/**
 * What the playback notification shows.
 */
data class NotificationMetadata(
    val title: String? = null,
    val text: String? = null,
    val imageUrl: String? = null
) : Serializable
