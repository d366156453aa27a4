package io.norvaza.data.entity

import java.io.Serializable

/**
 * The channel list a live player zaps through, and the position of the channel to start with.
 */
class LiveTvPlayObject(medias: List<LiveTv>, position: Int) : Serializable {
    // A copy, so the player's list neither follows nor changes the screen's list.
    val liveTvs: List<LiveTv> = ArrayList(medias)
    val index: Int = position
}
