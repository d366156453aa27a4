/*
 * Builds a real ExoPlayer through MediaPlayerModule's providers on Robolectric and wraps it in a
 * PlayerManager whose data sources read local files. The tests check how a media source type is
 * chosen and how subtitle tracks are selected. The subtitles test writes a silent WAV and two
 * subtitle files into a temp directory, prepares a Movie from them, then polls the player's text
 * track selection until it matches the expected track id. JUnit creates the player, selector and
 * manager for each test instance, and release in @After frees the player after each test.
 */
package io.norvaza.core.player

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import io.norvaza.core.di.module.MediaPlayerModule
import io.norvaza.core.player.managers.ExoPlayerManager
import io.norvaza.core.player.managers.SubtitlesManager
import io.norvaza.core.player.utils.MediaSourceUtils
import io.norvaza.core.player.utils.SubtitleSourceUtils
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.Subtitles
import io.norvaza.data.entity.SubtitlesIdentity
import io.norvaza.data.enumes.MediaType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val module = MediaPlayerModule()
    /**
     * The same selector goes to the player and to SubtitlesManager, so subtitle choices made
     * through the manager show up in player.currentTrackSelections.
     */
    private val trackSelector = module.provideDefaultTrackSelector(context, module.provideTrackSelectionFactory())
    private val player: SimpleExoPlayer = module.provideVideoExoPlayer(
        context, module.provideDefaultRenderersFactory(context), trackSelector, module.provideLoadControl()
    )
    // Local files here, where the app's subtitles come over HTTP.
    private val files = DefaultDataSourceFactory(context)
    /**
     * Kept as a field so the first test can call create directly while the manager uses the same
     * instance.
     */
    private val mediaSourceUtils = MediaSourceUtils(ProgressiveMediaSource.Factory(files), HlsMediaSource.Factory(files))
    private val manager = PlayerManager(
        ExoPlayerManager(player),
        SubtitlesManager(trackSelector),
        mediaSourceUtils,
        SubtitleSourceUtils(SingleSampleMediaSource.Factory(files))
    )

    @After
    fun release() = player.release()

    @Test
    fun mediaTypeOrElseTheUrlChoosesHls() {
        // Without a MediaType the .m3u8 extension picks HLS and any other URL is progressive; an
        // explicit MediaType wins over the extension, so a .m3u8 URL given PROGRESSIVE stays
        // progressive.
        assertTrue(mediaSourceUtils.create("https://iptv.example/live/1.m3u8") is HlsMediaSource)
        assertTrue(mediaSourceUtils.create("https://iptv.example/live/1.ts") is ProgressiveMediaSource)
        assertTrue(mediaSourceUtils.create("https://iptv.example/vod/1", MediaType.HLS) is HlsMediaSource)
        assertTrue(mediaSourceUtils.create("https://iptv.example/vod/1.m3u8", MediaType.PROGRESSIVE) is ProgressiveMediaSource)
    }

    @Test
    fun subtitlesStartAsChosenForTheTitleAndTurnOnAndOff() {
        val dir = createTempDir()
        val movie = Movie(
            id = "1",
            mediaUrl = wav(File(dir, "movie.wav")),
            mediaType = MediaType.PROGRESSIVE,
            subtitlesList = listOf(
                Subtitles("English", text(File(dir, "en.vtt"), "WEBVTT\n\n00:00.000 --> 00:01.000\nHello\n")),
                Subtitles("French", text(File(dir, "fr.srt"), "1\n00:00:00,000 --> 00:00:01,000\nBonjour\n"))
            ),
            defaultSubtitles = SubtitlesIdentity(2, "French")
        )

        manager.prepare(movie)
        assertEquals(listOf("English", "French"), manager.subtitles)
        // subtitlesIndex counts from 1, with 0 meaning off: the default SubtitlesIdentity(2,
        // "French") gives index 2, which is list position 1, so the French track with trackId(1)
        // is expected on screen.
        assertEquals(2, manager.subtitlesIndex)
        await { shownSubtitles() == SubtitleSourceUtils.trackId(1) }

        // enableSubtitles takes the 0-based list position, so position 0 (English) reports
        // subtitlesIndex 1 and shows trackId(0).
        manager.enableSubtitles(0)
        assertEquals(1, manager.subtitlesIndex)
        await { shownSubtitles() == SubtitleSourceUtils.trackId(0) }

        manager.disableSubtitles()
        assertEquals(0, manager.subtitlesIndex)
        await { shownSubtitles() == null }
    }

    /**
     * Looks only at text renderers and returns the format id of the first selection there, or null
     * when no text track is selected, which is what the wait after disableSubtitles expects.
     */
    private fun shownSubtitles(): String? = (0 until player.rendererCount)
        .filter { player.getRendererType(it) == C.TRACK_TYPE_TEXT }
        .firstNotNullOfOrNull { player.currentTrackSelections[it]?.getFormat(0)?.id }

    /**
     * The player works on its own thread, with Robolectric's clock: the main looper's clock is moved
     * on while waiting.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            // A null selection is also what the player shows before prepare takes effect, so the
            // state check keeps that wait from passing early; a player error returns ExoPlayer to
            // idle, so such a run ends in the timeout with the error printed.
            if (player.playbackState != Player.STATE_IDLE && condition()) return
            // Advancing the main looper's fake clock by 10 ms runs its due messages, and the real
            // 5 ms sleep gives the playback thread time; 500 rounds give it at least 2.5 s of real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        throw AssertionError("timed out, player state ${player.playbackState}, error ${player.playerError}")
    }

    /**
     * Writes the content and returns a file URI string that DefaultDataSourceFactory can open.
     */
    private fun text(file: File, content: String) = file.apply { writeText(content) }.toURI().toString()

    /**
     * One second of silence, 8 kHz 16-bit mono.
     */
    private fun wav(file: File): String {
        // 16000 bytes of sample data: 8000 samples per second, 2 bytes each, for one second.
        val data = 16000
        // Standard 44-byte RIFF/WAVE header: the RIFF size is 36 plus the data (everything after
        // the first 8 bytes), then a 16-byte fmt chunk for PCM, one channel, 8000 Hz, 16000 bytes
        // per second, 2-byte frames of 16 bits, then the data chunk size.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        // All-zero samples after the header are silence.
        file.writeBytes(header.array() + ByteArray(data))
        return file.toURI().toString()
    }
}
