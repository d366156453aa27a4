/*
 * A sport event with a playback position, counted as finished from 95 % of duration_2, as with
 * movies and episodes.
 */
package io.norvaza.data.entity

import io.norvaza.data.entity.category.Category
import io.norvaza.data.enumes.MediaType
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.playable.PlayableVod
import io.norvaza.data.isFinished
import java.io.Serializable
import java.util.Date

class SportEvent(
    override val id: String = "",
    override val title: String = "",
    val imageUrl: String? = null,
    val category: Category? = null,
    val date: Date? = null,
    /**
     * Running time in milliseconds, the unit of [progress].
     */
    val duration_2: Long = 0,
    override var progress: Long = 0,
    override var isFavorite: Boolean = false,
    override val mediaType: MediaType = MediaType.UNKNOWN,
    override val mediaUrl: String? = null
) : Identifiable, Favorable, PlayableVod, Serializable {

    /**
     * With duration_2 at 0 the fraction is null, which becomes 0, so the event never counts as
     * finished.
     */
    override val isFinished: Boolean
        get() = isFinished(progress, duration_2)

    /**
     * Only changes progress in memory.
     */
    override fun updatePlaybackTime(position: Long) {
        progress = position
    }
}
