package io.norvaza.data.entity.category

import java.io.Serializable

/**
 * A content category; [isEnabled] says whether the user shows it (live TV categories).
 */
data class Category(
    val id: String = "",
    val title: String = "",
    var isEnabled: Boolean = true
) : Serializable
