// Stand-in for the IPTV provider's service and the app's update host, which can't be had here: one
// HTTPS server on this machine for iptv.example (service API, M3U playlist, gzipped XMLTV guide,
// media, subtitle and image files) and updates.example (the version file), serving Catalogue.
// The app reaches it only through settings of the run (see the pom's surefire argLine): a hosts file
// for the JVM (jdk.net.hosts.file) maps both names to the loopback address it listens on (port 443),
// and a trust store (javax.net.ssl.trustStore) holds the certificate that the build made with keytool.
package io.norvaza.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import io.norvaza.standin.Catalogue.Companion.array
import io.norvaza.standin.Catalogue.Companion.page
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object ServiceStandIn {

    const val SERVICE_HOST = "iptv.example"
    const val UPDATES_HOST = "updates.example"
    private const val BASE_URL = "https://$SERVICE_HOST"
    /** Set once the server listens; system properties outlive the test class loaders. */
    private const val STARTED = "standin.address"
    /**
     * While a test sets this property to a pattern, answers to the paths that match it wait, as on
     * a slow network; HELD names the last path that waited. Like the server, they outlive a test class.
     */
    const val HOLD = "standin.hold"
    const val HELD = "standin.held"

    private val dir = File(System.getProperty("standin.dir", "stubs/server"))
    private lateinit var catalogue: Catalogue

    private class Route(val method: String, pattern: String, val handle: (Call) -> Any) {
        val regex = Regex(pattern)
    }

    /** One request: its path groups, query and body, with the account behind its token. */
    class Call(val exchange: HttpExchange, val groups: List<String>) {
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val account by lazy { catalogue.account(query["token"]) }
        fun int(name: String) = query[name]?.toInt()
        fun body(): JsonObject = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
    }

    /** Raw bytes with their content type, for what is not JSON. */
    private class Body(val type: String, val bytes: ByteArray)

    private val routes = listOf(
        // The session token comes in a header, the branding in the body.
        Route("POST", "/api/login") { call ->
            val body = call.body()
            call.exchange.responseHeaders.add("X-Token", catalogue.login(body["login"]?.asString, body["password"]?.asString))
            catalogue.serviceInfo()
        },
        Route("GET", "/api/user") { catalogue.user(it.account) },
        Route("GET", "/api/(movies|tvshows|sports|livetv)/categories") { catalogue.section(it.groups[0]).categories },
        Route("GET", "/api/(movies|tvshows|sports|livetv)/categories/([^/]+)") { call ->
            val section = catalogue.section(call.groups[0])
            rendered(call, section, catalogue.inCategory(section, call.groups[1]))
        },
        Route("GET", "/api/(movies|tvshows|sports|livetv)/search/([^/]+)") { call ->
            // The app sends the keyword pre-coded for a path: '%' as "%2525" and '/' as "%252F",
            // which are "%25" and "%2F" after the one decoding of the path here.
            val keyword = call.groups[1].replace("%2F", "/").replace("%25", "%")
            val section = catalogue.section(call.groups[0])
            rendered(call, section, catalogue.search(section, keyword))
        },
        Route("GET", "/api/(movies|tvshows|sports|livetv)") { call ->
            val section = catalogue.section(call.groups[0])
            val ids = call.query["ids"].orEmpty().split(',').filter { it.isNotBlank() }
            rendered(call, section, ids.map { catalogue.item(section, it) })
        },
        Route("GET", "/api/(movies|tvshows|sports|livetv)/([^/]+)") { call ->
            val section = catalogue.section(call.groups[0])
            catalogue.render(call.account, section, catalogue.item(section, call.groups[1]))
        },
        Route("GET", "/api/(movies|sports|livetv)/([^/]+)/play") { call ->
            call.account
            catalogue.media(catalogue.item(catalogue.section(call.groups[0]), call.groups[1]))
        },
        Route("GET", "/api/episodes/([^/]+)/play") { call -> call.account; catalogue.media(catalogue.episode(call.groups[0])) },
        Route("GET", "/api/movies/([^/]+)/subtitles") { call ->
            call.account
            catalogue.subtitles(catalogue.item(catalogue.section("movies"), call.groups[0]))
        },
        Route("GET", "/api/episodes/([^/]+)/subtitles") { call -> call.account; catalogue.subtitles(catalogue.episode(call.groups[0])) },
        Route("GET", "/api/favorites/episodes") { call ->
            array(catalogue.favoriteEpisodes(call.account).page(call.int("offset"), call.int("limit"))
                .map { catalogue.renderEpisode(call.account, it) })
        },
        Route("GET", "/api/favorites/(movies|tvshows|sports|livetv)") { call ->
            val section = catalogue.section(call.groups[0])
            rendered(call, section, catalogue.favorites(call.account, section, call.query["order"]))
        },
        Route("POST", "/api/favorites/(movies|tvshows|sports|livetv)/([^/]+)") { call ->
            catalogue.setFavorite(call.account, catalogue.section(call.groups[0]), call.groups[1], true)
            JsonObject()
        },
        Route("DELETE", "/api/favorites/(movies|tvshows|sports|livetv)/([^/]+)") { call ->
            catalogue.setFavorite(call.account, catalogue.section(call.groups[0]), call.groups[1], false)
            JsonObject()
        },
        Route("GET", "/api/recent/(movies|tvshows|sports|livetv)") { call ->
            val section = catalogue.section(call.groups[0])
            rendered(call, section, catalogue.recent(call.account, section))
        },
        Route("POST", "/api/recent/livetv/([^/]+)") { call -> catalogue.addRecentChannel(call.account, call.groups[0]); JsonObject() },
        Route("DELETE", "/api/recent") { call -> catalogue.clearRecent(call.account); JsonObject() },
        Route("POST", "/api/history/(movies|episodes|sports)/([^/]+)") { call ->
            val position = call.query["position"]?.toLongOrNull() ?: throw Catalogue.Refusal(400, "No position given")
            catalogue.savePosition(call.account, call.groups[0], call.groups[1], position)
            JsonObject()
        },
        // The guide answers with a link to its data, which the app fetches with its side client.
        Route("GET", "/api/epg/(category|channel)/([^/]+)") { call ->
            call.account
            JsonParser.parseString("\"$BASE_URL/guide/${call.groups[0]}/${call.groups[1]}?token=${call.query["token"]}\"")
        },
        Route("GET", "/api/epg/favorites") { call ->
            call.account
            JsonParser.parseString("\"$BASE_URL/guide/favorites?token=${call.query["token"]}\"")
        },
        Route("GET", "/guide/category/([^/]+)") { call ->
            val section = catalogue.section("livetv")
            rendered(call, section, catalogue.inCategory(section, call.groups[0]))
        },
        Route("GET", "/guide/channel/([^/]+)") { call ->
            val section = catalogue.section("livetv")
            rendered(call, section, listOf(catalogue.item(section, call.groups[0])))
        },
        Route("GET", "/guide/favorites") { call ->
            val section = catalogue.section("livetv")
            rendered(call, section, catalogue.favorites(call.account, section, "ALPHABET"))
        },
        Route("GET", "/api/list/([^/]+)/([^/]+)") { call -> Body("audio/x-mpegurl", playlist(call.groups[0], call.groups[1]).toByteArray()) },
        Route("GET", "/api/xmltv/([^/]+)/([^/]+)") { call -> Body("application/gzip", gzip(xmltv(call.groups[0], call.groups[1]))) },
        Route("GET", "/live/([^/]+)\\.m3u8") { call -> Body("application/vnd.apple.mpegurl", live(call.groups[0]).toByteArray()) },
        Route("GET", "/images/([^/]+)\\.png") { call -> Body("image/png", image(call.groups[0])) }
    )

    private fun rendered(call: Call, section: Catalogue.Section, items: List<JsonObject>) =
        array(items.page(call.int("offset"), call.int("limit")).map { catalogue.render(call.account, section, it) })

    /**
     * Starts the server once per JVM, on port 443 of the first free loopback address from
     * 127.0.0.1 (builds of other work trees may hold the first), and points the hosts file at it.
     */
    @Synchronized
    fun start() {
        if (System.getProperty(STARTED) != null) return
        // The default provider: under Robolectric that is Conscrypt, which the JDK's own TLS can't
        // run beside (its named groups fail to initialise with Conscrypt's EC parameters).
        val sslContext = SSLContext.getInstance("TLS").apply {
            val password = System.getProperty("standin.keystore.password", "changeit").toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12").apply {
                FileInputStream(System.getProperty("standin.keystore")).use { load(it, password) }
            }
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }.keyManagers, null, null)
        }
        catalogue = Catalogue(File(dir, "catalogue.json"), BASE_URL)
        var server: HttpsServer? = null
        var last = 0
        while (server == null) {
            last++
            try {
                server = HttpsServer.create(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, last.toByte())), 443), 50)
            } catch (e: BindException) {
                if (last == 50) throw e
            }
        }
        val running = server!!
        running.httpsConfigurator = HttpsConfigurator(sslContext)
        running.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        running.createContext("/") { exchange -> exchange.use { handle(it) } }
        // The dispatcher thread inherits daemon status from the thread that starts it, so the
        // server never keeps the test JVM alive.
        Thread { running.start() }.apply { isDaemon = true; start(); join() }
        System.getProperty("jdk.net.hosts.file")?.let {
            File(it).writeText("127.0.0.1 localhost\n127.0.0.$last $SERVICE_HOST $UPDATES_HOST\n")
        }
        System.setProperty(STARTED, "127.0.0.$last")
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        while (System.getProperty(HOLD)?.toRegex()?.matches(path) == true) {
            System.setProperty(HELD, path)
            Thread.sleep(10)
        }
        try {
            if (host == UPDATES_HOST) {
                if (path != "/repo/apk.json") throw Catalogue.Refusal(404, "Not found")
                return send(exchange, 200, catalogue.version)
            }
            if (exchange.requestMethod == "GET" && (path.startsWith("/media/") || path.startsWith("/subtitles/")))
                return sendFile(exchange, File(dir, "files/" + path.substringAfterLast('/')))
            for (route in routes) {
                val match = route.regex.matchEntire(path) ?: continue
                if (route.method != exchange.requestMethod) continue
                return send(exchange, 200, route.handle(Call(exchange, match.groupValues.drop(1))))
            }
            throw Catalogue.Refusal(404, "Not found")
        } catch (e: Catalogue.Refusal) {
            send(exchange, e.status, JsonObject().apply { addProperty("message", e.message); addProperty("code", e.status) })
        } catch (e: Exception) {
            send(exchange, 500, JsonObject().apply { addProperty("message", e.toString()); addProperty("code", 500) })
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val (type, bytes) = when (body) {
            is Body -> body.type to body.bytes
            else -> "application/json; charset=utf-8" to (body as JsonElement).toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A whole file, or the byte range asked for, so that downloads can resume. */
    private fun sendFile(exchange: HttpExchange, file: File) {
        if (!file.isFile) throw Catalogue.Refusal(404, "Not found")
        val bytes = file.readBytes()
        val from = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-").find(it) }?.groupValues?.get(1)?.toInt()
        exchange.responseHeaders.add("Content-Type", when (file.extension) {
            "mp4" -> "video/mp4"; "ts" -> "video/mp2t"; "vtt" -> "text/vtt"; else -> "application/octet-stream"
        })
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (from != null && from < bytes.size) {
            exchange.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
            exchange.sendResponseHeaders(206, (bytes.size - from).toLong())
            exchange.responseBody.write(bytes, from, bytes.size - from)
        } else {
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }

    /** The account's channels as an M3U playlist, grouped by category, naming its XMLTV guide. */
    private fun playlist(login: String, password: String): String {
        val account = catalogue.account(login, password)
        val section = catalogue.section("livetv")
        return buildString {
            append("#EXTM3U url-tvg=\"$BASE_URL/api/xmltv/$login/$password\"\n")
            section.items.filter { account.channels?.contains(it["id"].asString) ?: true }.forEach { channel ->
                val id = channel["id"].asString
                val group = section.categories.map { it.asJsonObject }
                    .first { it["id"].asString == channel["categories"].asJsonArray[0].asString }["title"].asString
                append("#EXTINF:-1 tvg-id=\"$id\" tvg-logo=\"$BASE_URL/images/$id.png\" group-title=\"$group\",${channel["title"].asString}\n")
                append("$BASE_URL/live/$id.m3u8\n")
            }
        }
    }

    private fun xmltv(login: String, password: String): String {
        catalogue.account(login, password)
        val time = { ms: Long -> String.format("%tY%<tm%<td%<tH%<tM%<tS +0000", java.util.Calendar.getInstance(Catalogue.UTC).apply { timeInMillis = ms }) }
        val text = { s: String -> s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") }
        return buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stand-in\">\n")
            val channels = catalogue.section("livetv").items
            channels.forEach {
                append("  <channel id=\"${it["id"].asString}\"><display-name>${text(it["title"].asString)}</display-name></channel>\n")
            }
            channels.forEach { channel ->
                catalogue.schedule(channel).forEach { (start, stop, programme) ->
                    append("  <programme start=\"${time(start)}\"${stop?.let { " stop=\"${time(it)}\"" }.orEmpty()} channel=\"${channel["id"].asString}\">")
                    append("<title>${text(programme["title"].asString)}</title><desc>${text(programme["description"].asString)}</desc></programme>\n")
                }
            }
            append("</tv>\n")
        }
    }

    private fun gzip(text: String) = ByteArrayOutputStream().also { out ->
        GZIPOutputStream(out).use { it.write(text.toByteArray()) }
    }.toByteArray()

    /** A live HLS playlist: a window of three segments that moves on every two seconds. */
    private fun live(channelId: String): String {
        catalogue.item(catalogue.section("livetv"), channelId)
        val sequence = System.currentTimeMillis() / 2000
        return buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:$sequence\n")
            repeat(3) { append("#EXTINF:2.0,\n$BASE_URL/media/live.ts?n=${sequence + it}\n") }
        }
    }

    /** A plain placeholder picture, one solid colour per name. */
    private fun image(name: String): ByteArray {
        val picture = BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB)
        val color = 0x404040 or (name.hashCode() and 0x7F7F7F)
        for (x in 0 until 160) for (y in 0 until 90) picture.setRGB(x, y, color)
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }
}
