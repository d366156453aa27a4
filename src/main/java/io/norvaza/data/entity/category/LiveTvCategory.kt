package io.norvaza.data.entity.category

import io.norvaza.data.entity.LiveTv
import java.io.Serializable

/**
 * A group of a playlist (link mode) with its channels.
 */
data class LiveTvCategory(
    val category: Group = Group(),
    val liveTvs: List<LiveTv> = emptyList()
) : Serializable {

    data class Group(
        val category: Category = Category()
    ) : Serializable
}
