package io.norvaza.data.entity

import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.playable.PlayableStream
import java.io.Serializable
import java.util.Date

class LiveTv(
    override val id: String = "",
    override val title: String = "",
    val imageUrl: String? = null,
    override val mediaUrl: String? = null,
    override var isFavorite: Boolean = false,
    val programs: MutableList<Program?> = mutableListOf()
) : Identifiable, Favorable, PlayableStream, Serializable {

    /**
     * The programme on air. The screens keep [programs] in time order and drop the ended ones from
     * the head, so the head is the current one.
     */
    val now: Program?
        get() = programs.firstOrNull()

    val next: Program?
        get() = programs.getOrNull(1)

    data class Program(
        val title: String? = null,
        val description: String? = null,
        val start: Date? = null,
        val stop: Date? = null
    ) : Serializable
}
