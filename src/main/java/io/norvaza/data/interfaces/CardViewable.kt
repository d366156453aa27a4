package io.norvaza.data.interfaces

/**
 * An item shown as a card: its art, the favourite mark and a watch progress bar.
 */
interface CardViewable : Favorable {
    val imageUrl: String?

    /**
     * Watched share as a fraction, 0.25 for a quarter; null when there is nothing to show.
     */
    val playbackProgress: Float?
}
