/*
 * Checks how PlayerViewModel and VlcPlayerViewModel turn playback failures into PlayerErrorType
 * values, and when an error is marked to be shown. A real ExoPlayer from MediaPlayerModule is
 * given local file URIs that do not exist, so loading fails. The view models' errors are collected
 * through observeForever, and await polls them while advancing Robolectric's main looper clock.
 * The static mapping in PlayerViewModel is tested directly with exceptions built by
 * ExoPlaybackException's factories.
 */
package io.norvaza.core.viewmodel.player

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.Loader
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.di.module.MediaPlayerModule
import io.norvaza.core.error.PlayerErrorType
import io.norvaza.core.player.PlayerManager
import io.norvaza.core.player.managers.ExoPlayerManager
import io.norvaza.core.player.managers.SubtitlesManager
import io.norvaza.core.player.utils.MediaSourceUtils
import io.norvaza.core.player.utils.SubtitleSourceUtils
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.enumes.MediaType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val module = MediaPlayerModule()
    private val trackSelector = module.provideDefaultTrackSelector(context, module.provideTrackSelectionFactory())
    private val player = module.provideVideoExoPlayer(
        context, module.provideDefaultRenderersFactory(context), trackSelector, module.provideLoadControl()
    )
    private val files = DefaultDataSourceFactory(context)
    /**
     * Settings stored in the app's shared preferences, given to both view models.
     */
    private val settings = SettingsRepository(context, SharedPreferenceUtil(context))
    private val viewModel = PlayerViewModel(
        PlayerManager(
            ExoPlayerManager(player),
            SubtitlesManager(trackSelector),
            MediaSourceUtils(ProgressiveMediaSource.Factory(files), HlsMediaSource.Factory(files)),
            SubtitleSourceUtils(SingleSampleMediaSource.Factory(files))
        ),
        settings
    )

    @After
    fun release() = player.release()

    @Test
    fun playbackFailuresMapToTheirErrorTypes() {
        // source wraps an IOException as a source failure; http builds a response-code failure
        // with the given code and an empty URI.
        fun source(e: java.io.IOException) = PlayerViewModel.playerErrorType(ExoPlaybackException.createForSource(e))
        fun http(code: Int) = HttpDataSource.InvalidResponseCodeException(code, null, emptyMap(), DataSpec(Uri.EMPTY))

        // A 403 response maps to REGION_ERROR, while another code such as 404 maps to
        // SOURCE_ERROR; no matching extractor maps to AVI_ERROR, and an OutOfMemoryError inside
        // the loader maps to OOM_ERROR.
        assertEquals(PlayerErrorType.REGION_ERROR, source(http(403)))
        assertEquals(PlayerErrorType.SOURCE_ERROR, source(http(404)))
        assertEquals(PlayerErrorType.AVI_ERROR, source(UnrecognizedInputFormatException("no extractor", Uri.EMPTY)))
        assertEquals(PlayerErrorType.OOM_ERROR, source(Loader.UnexpectedLoaderException(OutOfMemoryError())))
        // Renderer, remote and unexpected failures each map to their own type.
        assertEquals(
            PlayerErrorType.RENDERER_ERROR,
            PlayerViewModel.playerErrorType(ExoPlaybackException.createForRenderer(IllegalStateException()))
        )
        assertEquals(PlayerErrorType.REMOTE_ERROR, PlayerViewModel.playerErrorType(ExoPlaybackException.createForRemote("cast")))
        assertEquals(
            PlayerErrorType.UNEXPECTED_ERROR,
            PlayerViewModel.playerErrorType(ExoPlaybackException.createForUnexpected(IllegalStateException()))
        )
    }

    @Test
    fun aMissingSourceIsFirstLeftToTheLinkReloadThenShown() {
        val errors = mutableListOf<PlayerViewModel.Error>()
        viewModel.getPlayerErrorData().observeForever { errors.add(it) }
        // A name in a fresh temp directory that is never created, so the source is missing.
        val movie = Movie(id = "1", mediaUrl = File(createTempDir(), "gone.mp4").toURI().toString(), mediaType = MediaType.PROGRESSIVE)

        // The first failure is expected as SOURCE_ERROR with shouldShow false.
        viewModel.play(movie, shouldReset = true)
        await { errors.size == 1 }
        assertEquals(PlayerErrorType.SOURCE_ERROR, errors[0].playerErrorType)
        assertFalse(errors[0].shouldShow)

        // After replay(false) the same failure comes again and is now marked to be shown.
        viewModel.replay(false)
        await { errors.size == 2 }
        assertEquals(PlayerErrorType.SOURCE_ERROR, errors[1].playerErrorType)
        assertTrue(errors[1].shouldShow)
    }

    @Test
    fun vlcTakesAFirstFailureForAnOldLinkAndShowsARepeatedOne() {
        // Built from the context and settings only, without the ExoPlayer the other tests use.
        val vlc = VlcPlayerViewModel(context, settings)
        val errors = mutableListOf<VlcPlayerViewModel.Error>()
        vlc.errorLiveData.observeForever { errors.add(it) }

        vlc.play(LiveTv(id = "1", title = "One", mediaUrl = File(createTempDir(), "gone.ts").toURI().toString()))
        // A LiveTv item is expected to count as a stream.
        assertTrue(vlc.isStream())
        await { errors.size == 1 }
        assertEquals(PlayerErrorType.SOURCE_ERROR, errors[0].playerErrorType)
        assertFalse(errors[0].shouldShow)

        // After replay(true) the second error is UNEXPECTED_ERROR and is marked to be shown.
        vlc.replay(true)
        await { errors.size == 2 }
        assertEquals(PlayerErrorType.UNEXPECTED_ERROR, errors[1].playerErrorType)
        assertTrue(errors[1].shouldShow)
    }

    private fun await(condition: () -> Boolean) {
        repeat(500) {
            // Unlike the PlayerManager test's wait, there is no playback state check here, since
            // each condition counts the collected errors.
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        throw AssertionError("timed out, player state ${player.playbackState}")
    }
}
