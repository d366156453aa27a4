package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.db.LiveTvRow
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.LiveTvDao
import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.parser.PlaylistParser
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.PlainApi
import io.norvaza.core.datasource.ws.api.XmlApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.utils.CacheUtils
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.category.LiveTvCategory
import io.norvaza.data.model.player.programme.Programme
import io.reactivex.Completable
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Link mode: the M3U playlist at the saved link, its groups and channels (the channels are
 * stored), and its XMLTV guide.
 */
class LinkRepository @Inject constructor(
    private val plainApi: PlainApi,
    private val xmlApi: XmlApi,
    private val liveTvDao: LiveTvDao,
    private val categoryDao: CategoryDao,
    private val cacheUtils: CacheUtils,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    companion object {
        internal const val M3U_LINK_ID = "M3U_LINK_ID"
        internal const val EPG_LINK_ID = "EPG_LINK_ID"
        private const val PLAYLIST_KEY = "playlist.m3u"
        private val XMLTV_TIME = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
    }

    val m3uLink: String?
        get() = getSharedPreferenceUtil().loadObject(M3U_LINK_ID, String::class.java)

    val epgLink: String?
        get() = getSharedPreferenceUtil().loadObject(EPG_LINK_ID, String::class.java)

    fun save(m3u: String, epg: String?) {
        getSharedPreferenceUtil().insertObject(M3U_LINK_ID, m3u, true)
        if (epg == null) getSharedPreferenceUtil().remove(EPG_LINK_ID)
        else getSharedPreferenceUtil().insertObject(EPG_LINK_ID, epg, true)
    }

    /** Downloads the playlist at the saved link and stores its channels with their groups. */
    fun getLiveTvCategories(): Observable<StatefulData<List<LiveTvCategory>>> = Observable.fromCallable {
        m3uLink ?: throw IllegalStateException("No playlist link is saved")
    }.flatMap { plainApi.get(it) }.map { text ->
        cacheUtils.save(PLAYLIST_KEY, text)
        val categories = PlaylistParser.parse(text).categories
        liveTvDao.replace(categories.flatMap { group ->
            group.liveTvs.map { group.category.category.id to it }
        }.mapIndexed { index, (categoryId, it) -> LiveTvRow(it.id, categoryId, it.title, it.imageUrl, it.mediaUrl, index) })
        categories
    }.toStatefulData()

    /**
     * The stored channels with their programmes from the XMLTV guide (the saved EPG link when it is
     * a URL, else the guide the playlist names): the one on air first, then those to come.
     */
    fun getEpg(): Observable<StatefulData<List<LiveTv>>> = Observable.fromCallable {
        epgLink?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
            ?: cacheUtils.load(PLAYLIST_KEY)?.let { PlaylistParser.parse(it).guideUrl }
            ?: throw IllegalStateException("The playlist names no guide")
    }.flatMap { xmlApi.getEpg(it) }.map { guide ->
        val now = Date()
        val programmes = guide.programmes.groupBy { it.channel }
        liveTvDao.getAll().map { row ->
            LiveTv(row.id, row.title, row.imageUrl, row.mediaUrl, programs = programmes[row.id].orEmpty()
                .map { it.toProgram() }.filter { it.stop?.after(now) ?: true }.sortedBy { it.start }
                .toMutableList<LiveTv.Program?>())
        }
    }.toStatefulData()

    /** Forgets the playlist: its channels and cached text. */
    fun clear(): Completable = Completable.fromAction {
        liveTvDao.deleteAll()
        cacheUtils.save(PLAYLIST_KEY, "")
    }

    private fun Programme.Show.toProgram() = LiveTv.Program(
        titles.firstOrNull(),
        descriptions.firstOrNull(),
        parseTime(start),
        stop?.let { parseTime(it) }
    )

    // A time without its zone offset is taken for UTC.
    private fun parseTime(time: String): Date? = synchronized(XMLTV_TIME) {
        runCatching { XMLTV_TIME.parse(if (time.trim().length == 14) "$time +0000" else time) }.getOrNull()
    }
}
