/*
 * Wires ExoPlayer and its loading stack as one chain. The bandwidth meter is both the HTTP data
 * source's transfer listener and an input of the default data source, and the progressive, HLS and
 * single-sample source factories are built on those data sources. The player is built once from
 * the renderers factory, the track selector and the load control.
 */
package io.norvaza.core.di.module

import android.content.Context
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The ExoPlayer and what it loads media with. One player, track selector and HTTP stack serve the
 * whole app, so the subtitles, the screens and the background services all act on the same
 * playback.
 */
@Module
class MediaPlayerModule {

    /**
     * Unscoped, so each injection gets a new factory; the singleton player only ever receives the
     * one made when it is built.
     */
    @Provides
    fun provideDefaultRenderersFactory(context: Context): DefaultRenderersFactory =
        DefaultRenderersFactory(context)

    /**
     * Adaptive selection lets the player switch between the variants of a stream, such as HLS
     * renditions, as measured bandwidth changes.
     */
    @Provides
    @Singleton
    fun provideTrackSelectionFactory(): ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()

    @Provides
    @Singleton
    fun provideDefaultTrackSelector(context: Context, factory: ExoTrackSelection.Factory): DefaultTrackSelector =
        DefaultTrackSelector(context, factory)

    /**
     * Default buffering thresholds; unscoped like the renderers factory.
     */
    @Provides
    fun provideLoadControl(): LoadControl = DefaultLoadControl()

    /**
     * One instance for the app's whole life, so code that releases it ends playback for every
     * other user of the same player.
     */
    @Provides
    @Singleton
    fun provideVideoExoPlayer(
        context: Context,
        renderersFactory: DefaultRenderersFactory,
        trackSelector: DefaultTrackSelector,
        loadControl: LoadControl
    ): SimpleExoPlayer = SimpleExoPlayer.Builder(context, renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl)
        .build()

    /**
     * A singleton so both data sources feed one shared bandwidth estimate.
     */
    @Provides
    @Singleton
    fun provideDefaultBandwidthMeter(context: Context): DefaultBandwidthMeter =
        DefaultBandwidthMeter.Builder(context).build()

    /**
     * Bound as a String with no qualifier, so every unqualified String injection receives this
     * user agent, and a second such binding would be a duplicate.
     */
    @Provides
    @Singleton
    fun provideUserAgent(context: Context): String =
        Util.getUserAgent(context, context.packageName)

    /**
     * Redirects between http and https are followed: stream links often move between the two.
     */
    @Provides
    @Singleton
    fun provideHttpDataSourceFactory(userAgent: String, bandwidthMeter: DefaultBandwidthMeter): HttpDataSource.Factory =
        DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter)
            .setAllowCrossProtocolRedirects(true)

    /**
     * Plays local files (downloads) as well as HTTP.
     */
    @Provides
    @Singleton
    fun provideDefaultDataSourceFactory(
        context: Context,
        bandwidthMeter: DefaultBandwidthMeter,
        httpDataSourceFactory: HttpDataSource.Factory
    ): DefaultDataSourceFactory = DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory)

    /**
     * For single-file media such as MP4, read through the default data source, so file and content
     * URIs work as well as HTTP.
     */
    @Provides
    @Singleton
    fun provideProgressiveMediaSourceFactory(dataSourceFactory: DefaultDataSourceFactory): ProgressiveMediaSource.Factory =
        ProgressiveMediaSource.Factory(dataSourceFactory)

    /**
     * For HLS playlists and their segments, over the same data source.
     */
    @Provides
    @Singleton
    fun provideHlsMediaSourceFactory(dataSourceFactory: DefaultDataSourceFactory): HlsMediaSource.Factory =
        HlsMediaSource.Factory(dataSourceFactory)

    /**
     * Built on the HTTP factory alone, so single samples such as a subtitle file load only over
     * HTTP; unscoped, a new factory per injection.
     */
    @Provides
    fun provideSingleSampleMediaSourceFactory(httpDataSourceFactory: HttpDataSource.Factory): SingleSampleMediaSource.Factory =
        SingleSampleMediaSource.Factory(httpDataSourceFactory)
}
