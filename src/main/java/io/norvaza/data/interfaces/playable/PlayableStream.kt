package io.norvaza.data.interfaces.playable

/**
 * A live stream: played from its URL, with no position to resume.
 */
interface PlayableStream {
    val mediaUrl: String?
}
