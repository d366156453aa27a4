package io.norvaza.data.entity

import java.io.Serializable

/**
 * A choice in the subtitles dialog: its row, 0 being "disabled", and its label.
 */
data class SubtitlesIdentity(
    val index: Int = 0,
    val name: String = ""
) : Serializable
