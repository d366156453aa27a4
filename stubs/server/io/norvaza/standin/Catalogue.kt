// Stand-in for the IPTV provider's back end (no such service can be had here): the catalogue of
// stubs/server/catalogue.json and each account's favourites, recents and playback positions, kept in
// memory while the stand-in runs. ServiceStandIn serves it over HTTPS.
package io.norvaza.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Catalogue(file: File, private val baseUrl: String) {

    /** One catalogue section: its path name in the API and its categories and items. */
    class Section(val name: String, val categories: JsonArray, val items: List<JsonObject>)

    /** [channels]: the channel ids its playlist holds, null for all. */
    class Account(val login: String, val password: String, val expiresAt: Long, val maxConnections: Int, val channels: List<String>?) {
        /** "section:id" to the time it was added, in order of adding. */
        val favorites = LinkedHashMap<String, Long>()
        /** "movies:id", "episodes:id" or "sports:id" to position (ms) and time saved. */
        val positions = HashMap<String, Pair<Long, Long>>()
        /** Channel id to the time it was last added. */
        val recentChannels = LinkedHashMap<String, Long>()
    }

    class Refusal(val status: Int, message: String) : Exception(message)

    private val root = JsonParser.parseString(file.readText()).asJsonObject
    private val started = System.currentTimeMillis()
    val accounts = root["accounts"].asJsonArray.map { it.asJsonObject }.associate {
        it["login"].asString to Account(it["login"].asString, it["password"].asString,
            started + it["expiresInDays"].asLong * DAY, it["maxConnections"].asInt, it["channels"]?.asJsonArray?.map { id -> id.asString })
    }
    private val tokens = ConcurrentHashMap<String, Account>()
    val version: JsonObject = root["version"].asJsonObject

    val sections: Map<String, Section> = listOf(
        Section("movies", root["movieCategories"].asJsonArray, objects("movies")),
        Section("tvshows", root["tvShowCategories"].asJsonArray, objects("tvShows")),
        Section("sports", root["sportCategories"].asJsonArray, objects("sportEvents")),
        Section("livetv", root["liveCategories"].asJsonArray, objects("channels"))
    ).associateBy { it.name }

    /** Episodes with the fields they take from their show and season. */
    private val episodes: Map<String, JsonObject> = sections.getValue("tvshows").items.flatMap { show ->
        show["seasons"].asJsonArray.flatMapIndexed { seasonIndex, season ->
            season.asJsonObject["episodes"].asJsonArray.mapIndexed { index, it ->
                it.asJsonObject.deepCopy().apply {
                    add("coordinates", JsonObject().apply { addProperty("season", seasonIndex); addProperty("episode", index) })
                    addProperty("tvShowId", show["id"].asString)
                    addProperty("tvShowTitle", show["title"].asString)
                    addProperty("tvShowBannerUrl", image("banner-" + show["id"].asString))
                    addProperty("seasonNumber", season.asJsonObject["number"].asInt)
                    addProperty("episodeNumber", index + 1)
                    addProperty("imageUrl", image(this["id"].asString))
                }
            }
        }
    }.associateBy { it["id"].asString }

    private fun objects(key: String) = root[key].asJsonArray.map { it.asJsonObject }

    private fun image(name: String) = "$baseUrl/images/$name.png"

    // ---- accounts

    @Synchronized
    fun login(login: String?, password: String?): String {
        val account = accounts[login]
        if (account == null || account.password != password) throw Refusal(401, "Wrong login or password")
        if (account.expiresAt <= System.currentTimeMillis()) throw Refusal(403, "Your subscription has expired")
        return UUID.randomUUID().toString().also { tokens[it] = account }
    }

    fun account(token: String?): Account {
        val account = tokens[token ?: ""] ?: throw Refusal(401, "Session expired, please log in again")
        if (account.expiresAt <= System.currentTimeMillis()) throw Refusal(403, "Your subscription has expired")
        return account
    }

    /** For link mode, where the credentials are in the playlist's path. */
    fun account(login: String, password: String): Account {
        val account = accounts[login]?.takeIf { it.password == password } ?: throw Refusal(401, "Wrong login or password")
        if (account.expiresAt <= System.currentTimeMillis()) throw Refusal(403, "Your subscription has expired")
        return account
    }

    fun serviceInfo() = JsonObject().apply { add("brandingInfo", root["branding"]) }

    fun user(account: Account) = JsonObject().apply {
        addProperty("expirationTimestamp", account.expiresAt)
        addProperty("retailWebsite", root["retailWebsite"].asString)
        add("info", JsonArray().apply {
            listOf("Login" to account.login,
                "Status" to "Active",
                "Expires" to String.format("%tF %<tR UTC", Calendar.getInstance(UTC).apply { timeInMillis = account.expiresAt }),
                "Connections" to account.maxConnections.toString()
            ).forEach { (title, content) ->
                add(JsonObject().apply { addProperty("title", title); addProperty("content", content) })
            }
        })
    }

    // ---- catalogue

    fun section(name: String) = sections[name] ?: throw Refusal(404, "No such section: $name")

    /** The items of a category; "All sports" (1001) holds every sport event. */
    fun inCategory(section: Section, categoryId: String): List<JsonObject> {
        if (section.categories.none { it.asJsonObject["id"].asString == categoryId })
            throw Refusal(404, "No such category: $categoryId")
        return section.items.filter { categoryId == ALL_SPORTS && section.name == "sports" || categoryId in categories(it) }
    }

    fun item(section: Section, id: String) =
        section.items.firstOrNull { it["id"].asString == id } ?: throw Refusal(404, "No such item: $id")

    fun episode(id: String) = episodes[id] ?: throw Refusal(404, "No such episode: $id")

    fun search(section: Section, keyword: String) =
        section.items.filter { it["title"].asString.contains(keyword, ignoreCase = true) }

    private fun categories(item: JsonObject) = item["categories"].asJsonArray.map { it.asString }

    /** The item as the app reads it: without the server's own fields, with the account's state. */
    @Synchronized
    fun render(account: Account, section: Section, item: JsonObject): JsonObject {
        val id = item["id"].asString
        val out = strip(item)
        out.addProperty("isFavorite", "${section.name}:$id" in account.favorites)
        when (section.name) {
            "movies", "sports" -> out.addProperty("progress", account.positions["${section.name}:$id"]?.first ?: 0L)
            "tvshows" -> out.add("seasons", JsonArray().apply {
                item["seasons"].asJsonArray.forEachIndexed { index, season ->
                    val number = season.asJsonObject["number"].asInt
                    add(JsonObject().apply {
                        addProperty("id", "$id-$number")
                        addProperty("number", number)
                        addProperty("index", index)
                        add("episodes", JsonArray().apply {
                            season.asJsonObject["episodes"].asJsonArray.forEach {
                                add(renderEpisode(account, episode(it.asJsonObject["id"].asString)))
                            }
                        })
                    })
                }
            })
            "livetv" -> out.add("programs", programs(item))
        }
        if (section.name == "sports")
            categories(item).firstOrNull()?.let { cid -> out.add("category", section.categories.first { it.asJsonObject["id"].asString == cid }) }
        if (section.name != "livetv") out.addProperty("bannerUrl", image("banner-$id"))
        out.addProperty("imageUrl", image(id))
        return out
    }

    @Synchronized
    fun renderEpisode(account: Account, episode: JsonObject) = strip(episode).apply {
        addProperty("progress", account.positions["episodes:" + episode["id"].asString]?.first ?: 0L)
    }

    /** Without the server's own fields; titles with a media file of their own may be downloaded. */
    private fun strip(item: JsonObject) = item.deepCopy().apply {
        if (item["file"]?.asString?.endsWith(".mp4") == true) addProperty("downloadAllowed", true)
        OWN_FIELDS.forEach { remove(it) }
    }

    /** Where the item plays: the media file named in the data file. */
    fun media(item: JsonObject) = JsonObject().apply {
        val file = item["file"]?.asString
        if (file == null) {
            addProperty("mediaUrl", "$baseUrl/live/${item["id"].asString}.m3u8")
            addProperty("mediaType", "HLS")
        } else {
            addProperty("mediaUrl", "$baseUrl/media/$file")
            addProperty("mediaType", if (file.endsWith(".m3u8")) "HLS" else "PROGRESSIVE")
        }
    }

    fun subtitles(item: JsonObject) = JsonArray().apply {
        item["subtitles"].asJsonArray.forEach { language ->
            add(JsonObject().apply {
                addProperty("language", language.asString)
                addProperty("url", "$baseUrl/subtitles/${language.asString}.vtt")
            })
        }
    }

    // ---- the account's lists

    @Synchronized
    fun setFavorite(account: Account, section: Section, id: String, favorite: Boolean) {
        item(section, id)
        if (favorite) account.favorites.putIfAbsent("${section.name}:$id", System.currentTimeMillis())
        else account.favorites.remove("${section.name}:$id")
    }

    @Synchronized
    fun favorites(account: Account, section: Section, order: String?): List<JsonObject> {
        val added = account.favorites.entries.filter { it.key.startsWith(section.name + ":") }
            .mapIndexed { index, it -> it.key.substringAfter(':') to index }.toMap()
        val items = section.items.filter { it["id"].asString in added }
        return when (order) {
            "ALPHABET" -> items.sortedBy { it["title"].asString.lowercase() }
            "RELEASE_DATE" -> items.sortedByDescending { (it["releaseYear"] ?: it["date"])?.asLong ?: 0L }
            else -> items.sortedByDescending { added.getValue(it["id"].asString) }
        }
    }

    /** The episodes of the favourite shows, newest first. */
    @Synchronized
    fun favoriteEpisodes(account: Account) = favorites(account, section("tvshows"), null)
        .flatMap { show -> episodes.values.filter { it["tvShowId"].asString == show["id"].asString } }
        .sortedByDescending { it["date"].asLong }

    @Synchronized
    fun savePosition(account: Account, kind: String, id: String, position: Long) {
        if (kind == "episodes") episode(id) else item(section(kind), id)
        account.positions["$kind:$id"] = position to System.currentTimeMillis()
    }

    /** Watched items, last watched first; a show counts by its episodes. */
    @Synchronized
    fun recent(account: Account, section: Section): List<JsonObject> {
        val watched: Map<String, Long> = when (section.name) {
            "livetv" -> account.recentChannels
            "tvshows" -> account.positions.filterKeys { it.startsWith("episodes:") }.entries
                .groupBy { episode(it.key.substringAfter(':'))["tvShowId"].asString }
                .mapValues { (_, it) -> it.maxOf { entry -> entry.value.second } }
            else -> account.positions.filterKeys { it.startsWith(section.name + ":") }
                .mapKeys { it.key.substringAfter(':') }.mapValues { it.value.second }
        }
        return section.items.filter { it["id"].asString in watched }.sortedByDescending { watched[it["id"].asString] }
    }

    @Synchronized
    fun addRecentChannel(account: Account, id: String) {
        item(section("livetv"), id)
        account.recentChannels.remove(id)
        account.recentChannels[id] = System.currentTimeMillis()
    }

    @Synchronized
    fun clearRecent(account: Account) {
        account.positions.clear()
        account.recentChannels.clear()
    }

    // ---- guide

    /** The programmes on air and to come (until the end of tomorrow), the one on air first; one without an end until it starts. */
    fun programs(channel: JsonObject) = JsonArray().apply {
        val now = System.currentTimeMillis()
        schedule(channel).filter { (it.second ?: it.first) > now }.forEach { (start, stop, programme) ->
            add(JsonObject().apply {
                addProperty("title", programme["title"].asString)
                addProperty("description", programme["description"].asString)
                addProperty("start", start)
                addProperty("stop", stop)
            })
        }
    }

    /** The channel's daily programmes laid out over yesterday, today and tomorrow (UTC). */
    fun schedule(channel: JsonObject): List<Triple<Long, Long?, JsonObject>> {
        val midnight = System.currentTimeMillis() / DAY * DAY
        return (-1..1).flatMap { day ->
            channel["programmes"].asJsonArray.map { it.asJsonObject }.map {
                val (hours, minutes) = it["start"].asString.split(':').map(String::toLong)
                val start = midnight + day * DAY + (hours * 60 + minutes) * 60_000
                Triple(start, it["minutes"]?.let { m -> start + m.asLong * 60_000 }, it)
            }
        }
    }

    companion object {
        const val DAY = 86_400_000L
        const val ALL_SPORTS = "1001"
        val UTC: TimeZone = TimeZone.getTimeZone("UTC")
        private val OWN_FIELDS = listOf("categories", "file", "subtitles", "programmes", "seasons")

        /** Paging by offset and limit, as every list call takes it. */
        fun <T> List<T>.page(offset: Int?, limit: Int?): List<T> =
            drop(offset ?: 0).let { if (limit == null) it else it.take(limit) }

        fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
    }
}
