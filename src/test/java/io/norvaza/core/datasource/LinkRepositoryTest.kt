package io.norvaza.core.datasource

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: these tests join the data sources themselves (StandInGraph).
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class LinkRepositoryTest {

    private val graph = StandInGraph()

    @Test
    fun thePlaylistComesAsGroupsOfChannelsWithItsGuide() {
        // The link is saved under its name; the playlist and guide requests below depend on this
        // step.
        graph.linkRepository.save("https://iptv.example/api/list/demo/demo2024", "demo2024")

        val groups = graph.linkRepository.getLiveTvCategories().data()
        assertEquals(listOf("News", "Sports", "Kids"), groups.map { it.category.category.title })
        val news = groups[0].liveTvs
        assertEquals(listOf("Coast News", "World 24", "Coast News Extra"), news.map { it.title })
        // Only the prefix is checked, so the rest of the stream address may vary.
        assertTrue(news[0].mediaUrl!!.startsWith("https://iptv.example/live/"))

        // The gzipped XMLTV guide the playlist names, laid over the stored channels.
        val guide = graph.linkRepository.getEpg().data().associateBy { it.title }
        val now = System.currentTimeMillis()
        val onAir = guide.getValue("Coast News").now!!
        assertTrue(onAir.start!!.time <= now && now < onAir.stop!!.time)
        assertTrue(onAir.title in listOf("Night Desk", "Morning News", "Live Desk", "Evening News", "Reports"))
        // A channel with no guide entries still appears in the guide, with an empty programme
        // list; getValue would throw if it were missing.
        assertTrue(guide.getValue("Coast News Extra").programs.isEmpty())
    }
}
