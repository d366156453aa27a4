package io.norvaza.data.entity

import java.io.Serializable

/**
 * One subtitle file of a title.
 */
data class Subtitles(
    val language: String? = null,
    val url: String? = null
) : Serializable
