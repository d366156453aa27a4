package io.norvaza.core.datasource.parser

import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.category.Category
import io.norvaza.data.entity.category.LiveTvCategory

/**
 * Reads an M3U playlist (link mode): each #EXTINF line with its attributes (tvg-id, tvg-logo,
 * group-title) and display name, followed by the stream URL; the header may name the XMLTV guide
 * (url-tvg or x-tvg-url).
 */
object PlaylistParser {

    class Playlist(val guideUrl: String?, val categories: List<LiveTvCategory>)

    private val ATTRIBUTE = Regex("([\\w-]+)=\"([^\"]*)\"")
    /** Channels without a group-title. */
    private const val NO_GROUP = "Other"

    fun parse(text: String): Playlist {
        var guideUrl: String? = null
        val groups = LinkedHashMap<String, MutableList<LiveTv>>()
        var info: String? = null
        text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            when {
                line.startsWith("#EXTM3U") -> attributes(line).let { guideUrl = it["url-tvg"] ?: it["x-tvg-url"] }
                line.startsWith("#EXTINF") -> info = line
                line.startsWith("#") -> Unit
                info != null -> {
                    // The name follows the first comma outside the quoted attribute values.
                    var quoted = false
                    val comma = info!!.indexOfFirst { if (it == '"') quoted = !quoted; it == ',' && !quoted }
                    val attributes = attributes(info!!.substring(0, comma.coerceAtLeast(0)))
                    val group = attributes["group-title"]?.takeIf { it.isNotBlank() } ?: NO_GROUP
                    val channels = groups.getOrPut(group) { mutableListOf() }
                    val title = info!!.substring(comma + 1).trim()
                    channels += LiveTv(
                        id = attributes["tvg-id"]?.takeIf { it.isNotBlank() } ?: "$group/${channels.size}",
                        title = title,
                        imageUrl = attributes["tvg-logo"]?.takeIf { it.isNotBlank() },
                        mediaUrl = line
                    )
                    info = null
                }
            }
        }
        return Playlist(guideUrl, groups.map { (title, channels) ->
            LiveTvCategory(LiveTvCategory.Group(Category(title, title)), channels)
        })
    }

    private fun attributes(line: String) = ATTRIBUTE.findAll(line).associate { it.groupValues[1] to it.groupValues[2] }
}
