package io.norvaza.data

import io.norvaza.data.entity.LiveTv

/**
 * Merges a fresh channel list into the one on screen: a channel with the same id is replaced by
 * its fresh copy (programmes and favourite flag), new channels are added after the others, and
 * channels the fresh list lacks stay, so lists that arrive in parts add up.
 */
fun List<LiveTv>.mergeLiveTvList(incoming: List<LiveTv>): List<LiveTv> {
    val fresh = incoming.associateBy { it.id }
    val shownIds = mapTo(HashSet()) { it.id }
    return map { fresh[it.id] ?: it } + incoming.filter { it.id !in shownIds }
}
