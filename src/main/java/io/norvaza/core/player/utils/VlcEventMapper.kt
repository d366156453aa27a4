/*
 * Turns the type code of a libVLC MediaPlayer event into a readable label, so event logs can be
 * read without looking up the constants.
 */
package io.norvaza.core.player.utils

import org.videolan.libvlc.MediaPlayer.Event

/**
 * Names of libVLC's player events, for the log.
 */
object VlcEventMapper {

    /**
     * A code not matched below still gets a label with its number, e.g. 999 gives "Unknown (999)".
     */
    fun getEventName(type: Int): String = when (type) {
        Event.MediaChanged -> "MediaChanged"
        Event.Opening -> "Opening"
        Event.Buffering -> "Buffering"
        Event.Playing -> "Playing"
        Event.Paused -> "Paused"
        Event.Stopped -> "Stopped"
        Event.EndReached -> "EndReached"
        Event.EncounteredError -> "EncounteredError"
        Event.TimeChanged -> "TimeChanged"
        Event.PositionChanged -> "PositionChanged"
        Event.LengthChanged -> "LengthChanged"
        else -> "Unknown ($type)"
    }
}
