/*
 * Builds and holds the application's object graph. The constructor assigns every provider field
 * once, in dependency order, and the inject methods later pull instances from those providers into
 * the app, activities, fragments and services passed to them. A provider wrapped in
 * DoubleCheck.provider hands out one shared instance per component; an unwrapped one builds a
 * fresh object on each get(). So whether two consumers share state depends only on that wrapping.
 * View models are reached through a class-keyed provider map given to AppViewModelFactory, and a
 * component can only be created through Builder, which requires an AppModule.
 */
package io.norvaza.startupshow.di.component;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.common.collect.ImmutableMap;
import com.tonyodev.fetch2.Fetch;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.norvaza.core.background.AbsLifecycleService_MembersInjector;
import io.norvaza.core.certificate.CustomSSLSocketFactory;
import io.norvaza.core.certificate.CustomSSLSocketFactory_Factory;
import io.norvaza.core.certificate.CustomTrustManager;
import io.norvaza.core.certificate.CustomTrustManager_Factory;
import io.norvaza.core.datasource.db.AppDatabase;
import io.norvaza.core.datasource.db.dao.CategoryDao;
import io.norvaza.core.datasource.db.dao.LiveTvDao;
import io.norvaza.core.datasource.db.dao.MovieDao;
import io.norvaza.core.datasource.db.dao.SportEventDao;
import io.norvaza.core.datasource.db.dao.TvShowDao;
import io.norvaza.core.datasource.db.dao.UserDao;
import io.norvaza.core.datasource.repository.FavoriteRepository;
import io.norvaza.core.datasource.repository.FavoriteRepository_Factory;
import io.norvaza.core.datasource.repository.HistoryRepository;
import io.norvaza.core.datasource.repository.HistoryRepository_Factory;
import io.norvaza.core.datasource.repository.LinkRepository;
import io.norvaza.core.datasource.repository.LinkRepository_Factory;
import io.norvaza.core.datasource.repository.LiveTvRepository;
import io.norvaza.core.datasource.repository.LiveTvRepository_Factory;
import io.norvaza.core.datasource.repository.MovieRepository;
import io.norvaza.core.datasource.repository.MovieRepository_Factory;
import io.norvaza.core.datasource.repository.RecentRepository;
import io.norvaza.core.datasource.repository.RecentRepository_Factory;
import io.norvaza.core.datasource.repository.SettingsRepository;
import io.norvaza.core.datasource.repository.SettingsRepository_Factory;
import io.norvaza.core.datasource.repository.SportEventRepository;
import io.norvaza.core.datasource.repository.SportEventRepository_Factory;
import io.norvaza.core.datasource.repository.TvGuideRepository;
import io.norvaza.core.datasource.repository.TvGuideRepository_Factory;
import io.norvaza.core.datasource.repository.TvShowRepository;
import io.norvaza.core.datasource.repository.TvShowRepository_Factory;
import io.norvaza.core.datasource.repository.UpdateRepository;
import io.norvaza.core.datasource.repository.UpdateRepository_Factory;
import io.norvaza.core.datasource.repository.UserRepository;
import io.norvaza.core.datasource.repository.UserRepository_Factory;
import io.norvaza.core.datasource.utils.HttpGZipInterceptor;
import io.norvaza.core.datasource.utils.HttpGZipInterceptor_Factory;
import io.norvaza.core.datasource.utils.HttpRedirectInterceptor;
import io.norvaza.core.datasource.utils.HttpRedirectInterceptor_Factory;
import io.norvaza.core.datasource.utils.HttpUrlInterceptor;
import io.norvaza.core.datasource.utils.HttpUrlInterceptor_Factory;
import io.norvaza.core.datasource.utils.SharedPreferenceUtil;
import io.norvaza.core.datasource.utils.SharedPreferenceUtil_Factory;
import io.norvaza.core.datasource.ws.api.EpgApi;
import io.norvaza.core.datasource.ws.api.FavoriteApi;
import io.norvaza.core.datasource.ws.api.HistoryApi;
import io.norvaza.core.datasource.ws.api.InfoApi;
import io.norvaza.core.datasource.ws.api.PlainApi;
import io.norvaza.core.datasource.ws.api.PlayApi;
import io.norvaza.core.datasource.ws.api.RecentApi;
import io.norvaza.core.datasource.ws.api.SearchApi;
import io.norvaza.core.datasource.ws.api.SideLinkApi;
import io.norvaza.core.datasource.ws.api.SubtitlesApi;
import io.norvaza.core.datasource.ws.api.UserApi;
import io.norvaza.core.datasource.ws.api.XmlApi;
import io.norvaza.core.di.module.CoreModule;
import io.norvaza.core.di.module.DataBaseModule;
import io.norvaza.core.di.module.DataBaseModule_CategoryDaoFactory;
import io.norvaza.core.di.module.DataBaseModule_LiveTvDaoFactory;
import io.norvaza.core.di.module.DataBaseModule_MovieDaoFactory;
import io.norvaza.core.di.module.DataBaseModule_ProvideDbFactory;
import io.norvaza.core.di.module.DataBaseModule_SportEventDaoFactory;
import io.norvaza.core.di.module.DataBaseModule_TvShowDaoFactory;
import io.norvaza.core.di.module.DataBaseModule_UserDaoFactory;
import io.norvaza.core.di.module.MediaPlayerModule;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideDefaultBandwidthMeterFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideDefaultDataSourceFactoryFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideDefaultRenderersFactoryFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideDefaultTrackSelectorFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideHlsMediaSourceFactoryFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideHttpDataSourceFactoryFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideLoadControlFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideProgressiveMediaSourceFactoryFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideSingleSampleMediaSourceFactoryFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideTrackSelectionFactoryFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideUserAgentFactory;
import io.norvaza.core.di.module.MediaPlayerModule_ProvideVideoExoPlayerFactory;
import io.norvaza.core.di.module.WebServiceModule;
import io.norvaza.core.di.module.WebServiceModule_ProvideApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideEpgApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideFavoriteApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideGsonConverterFactoryFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideHistoryApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideInfoApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideKeyStoreFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideLoggingInterceptorFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideOkHttpClientFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvidePlainApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvidePlainOkHttpClientFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvidePlainResponseApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvidePlayApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvidePrettyPrintLoggerFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideRecentApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideRedirectApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideRedirectOkHttpClientFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideRedirectUserApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideRxJava2CallAdapterFactoryFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideScalarsConverterFactoryFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideSearchApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideSideApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideSideLinkApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideSideOkHttpClientFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideSubtitlesApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideUserApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideXmlConverterFactoryFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideXmlOkHttpClientFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideXmlResponseApiFactory;
import io.norvaza.core.di.module.WebServiceModule_ProvideZippedApiFactory;
import io.norvaza.core.di.viewmodel.AppViewModelFactory;
import io.norvaza.core.player.PlayerManager;
import io.norvaza.core.player.PlayerManager_Factory;
import io.norvaza.core.player.managers.ExoPlayerManager;
import io.norvaza.core.player.managers.ExoPlayerManager_Factory;
import io.norvaza.core.player.managers.SubtitlesManager;
import io.norvaza.core.player.managers.SubtitlesManager_Factory;
import io.norvaza.core.player.utils.MediaSourceUtils;
import io.norvaza.core.player.utils.MediaSourceUtils_Factory;
import io.norvaza.core.player.utils.SubtitleSourceUtils;
import io.norvaza.core.player.utils.SubtitleSourceUtils_Factory;
import io.norvaza.core.utils.CacheUtils;
import io.norvaza.core.utils.CacheUtils_Factory;
import io.norvaza.core.utils.StartupNotificationManager;
import io.norvaza.core.utils.StartupNotificationManager_Factory;
import io.norvaza.core.viewmodel.DeepLinkViewModel;
import io.norvaza.core.viewmodel.DeepLinkViewModel_Factory;
import io.norvaza.core.viewmodel.DownloadViewModel;
import io.norvaza.core.viewmodel.DownloadViewModel_Factory;
import io.norvaza.core.viewmodel.ErrorViewModel;
import io.norvaza.core.viewmodel.ErrorViewModel_Factory;
import io.norvaza.core.viewmodel.LinkViewModel;
import io.norvaza.core.viewmodel.LinkViewModel_Factory;
import io.norvaza.core.viewmodel.LoginViewModel;
import io.norvaza.core.viewmodel.LoginViewModel_Factory;
import io.norvaza.core.viewmodel.SettingsViewModel;
import io.norvaza.core.viewmodel.SettingsViewModel_Factory;
import io.norvaza.core.viewmodel.SplashViewModel;
import io.norvaza.core.viewmodel.SplashViewModel_Factory;
import io.norvaza.core.viewmodel.TimerViewModel;
import io.norvaza.core.viewmodel.TimerViewModel_Factory;
import io.norvaza.core.viewmodel.UpdateViewModel;
import io.norvaza.core.viewmodel.UpdateViewModel_Factory;
import io.norvaza.core.viewmodel.details.DetailsLiveTvViewModel;
import io.norvaza.core.viewmodel.details.DetailsLiveTvViewModel_Factory;
import io.norvaza.core.viewmodel.details.DetailsMovieViewModel;
import io.norvaza.core.viewmodel.details.DetailsMovieViewModel_Factory;
import io.norvaza.core.viewmodel.details.DetailsSportEventViewModel;
import io.norvaza.core.viewmodel.details.DetailsSportEventViewModel_Factory;
import io.norvaza.core.viewmodel.details.DetailsTvShowViewModel;
import io.norvaza.core.viewmodel.details.DetailsTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.favorite.FavoriteLiveTvViewModel;
import io.norvaza.core.viewmodel.favorite.FavoriteLiveTvViewModel_Factory;
import io.norvaza.core.viewmodel.favorite.FavoriteMovieViewModel;
import io.norvaza.core.viewmodel.favorite.FavoriteMovieViewModel_Factory;
import io.norvaza.core.viewmodel.favorite.FavoriteSportEventViewModel;
import io.norvaza.core.viewmodel.favorite.FavoriteSportEventViewModel_Factory;
import io.norvaza.core.viewmodel.favorite.FavoriteTvShowEpisodeViewModel;
import io.norvaza.core.viewmodel.favorite.FavoriteTvShowEpisodeViewModel_Factory;
import io.norvaza.core.viewmodel.favorite.FavoriteTvShowViewModel;
import io.norvaza.core.viewmodel.favorite.FavoriteTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.grid.GridMovieViewModel;
import io.norvaza.core.viewmodel.grid.GridMovieViewModel_Factory;
import io.norvaza.core.viewmodel.grid.GridTvShowViewModel;
import io.norvaza.core.viewmodel.grid.GridTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.home.HomeLiveTvViewModel;
import io.norvaza.core.viewmodel.home.HomeLiveTvViewModel_Factory;
import io.norvaza.core.viewmodel.home.HomeMovieViewModel;
import io.norvaza.core.viewmodel.home.HomeMovieViewModel_Factory;
import io.norvaza.core.viewmodel.home.HomeSportEventViewModel;
import io.norvaza.core.viewmodel.home.HomeSportEventViewModel_Factory;
import io.norvaza.core.viewmodel.home.HomeTvShowViewModel;
import io.norvaza.core.viewmodel.home.HomeTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.media.MediaLiveTvViewModel;
import io.norvaza.core.viewmodel.media.MediaLiveTvViewModel_Factory;
import io.norvaza.core.viewmodel.media.MediaMovieViewModel;
import io.norvaza.core.viewmodel.media.MediaMovieViewModel_Factory;
import io.norvaza.core.viewmodel.media.MediaSportEventViewModel;
import io.norvaza.core.viewmodel.media.MediaSportEventViewModel_Factory;
import io.norvaza.core.viewmodel.media.MediaTvShowViewModel;
import io.norvaza.core.viewmodel.media.MediaTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.player.PlayerViewModel;
import io.norvaza.core.viewmodel.player.PlayerViewModel_Factory;
import io.norvaza.core.viewmodel.player.VlcPlayerViewModel;
import io.norvaza.core.viewmodel.player.VlcPlayerViewModel_Factory;
import io.norvaza.core.viewmodel.recent.RecentLiveTvViewModel;
import io.norvaza.core.viewmodel.recent.RecentLiveTvViewModel_Factory;
import io.norvaza.core.viewmodel.recent.RecentMovieViewModel;
import io.norvaza.core.viewmodel.recent.RecentMovieViewModel_Factory;
import io.norvaza.core.viewmodel.recent.RecentSportEventViewModel;
import io.norvaza.core.viewmodel.recent.RecentSportEventViewModel_Factory;
import io.norvaza.core.viewmodel.recent.RecentTvShowViewModel;
import io.norvaza.core.viewmodel.recent.RecentTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.recent.RecentViewModel;
import io.norvaza.core.viewmodel.recent.RecentViewModel_Factory;
import io.norvaza.core.viewmodel.search.SearchLiveTvViewModel;
import io.norvaza.core.viewmodel.search.SearchLiveTvViewModel_Factory;
import io.norvaza.core.viewmodel.search.SearchMovieViewModel;
import io.norvaza.core.viewmodel.search.SearchMovieViewModel_Factory;
import io.norvaza.core.viewmodel.search.SearchSportEventViewModel;
import io.norvaza.core.viewmodel.search.SearchSportEventViewModel_Factory;
import io.norvaza.core.viewmodel.search.SearchTvShowViewModel;
import io.norvaza.core.viewmodel.search.SearchTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.tvguide.FavoriteTvGuideViewModel;
import io.norvaza.core.viewmodel.tvguide.FavoriteTvGuideViewModel_Factory;
import io.norvaza.core.viewmodel.tvguide.TvGuideViewModel;
import io.norvaza.core.viewmodel.tvguide.TvGuideViewModel_Factory;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel_Factory;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel_Factory;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteSportEventViewModel;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteSportEventViewModel_Factory;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel;
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteTvShowViewModel_Factory;
import io.norvaza.core.viewmodel.update.history.SaveHistoryMovieViewModel;
import io.norvaza.core.viewmodel.update.history.SaveHistoryMovieViewModel_Factory;
import io.norvaza.core.viewmodel.update.history.SaveHistorySportEventViewModel;
import io.norvaza.core.viewmodel.update.history.SaveHistorySportEventViewModel_Factory;
import io.norvaza.core.viewmodel.update.history.SaveHistoryTvShowEpisodeViewModel;
import io.norvaza.core.viewmodel.update.history.SaveHistoryTvShowEpisodeViewModel_Factory;
import io.norvaza.startupshow.StartupShowApp;
import io.norvaza.startupshow.StartupShowApp_MembersInjector;
import io.norvaza.startupshow.background.StartupDownloadService;
import io.norvaza.startupshow.background.StartupDownloadService_MembersInjector;
import io.norvaza.startupshow.background.player.ExoPlayerService_MembersInjector;
import io.norvaza.startupshow.background.player.LiveTvExoPlayerService;
import io.norvaza.startupshow.background.player.MovieExoPlayerService;
import io.norvaza.startupshow.background.player.SportEventExoPlayerService;
import io.norvaza.startupshow.background.player.TvShowExoPlayerService;
import io.norvaza.startupshow.background.player.TvShowExoPlayerService_MembersInjector;
import io.norvaza.startupshow.di.module.AppModule;
import io.norvaza.startupshow.di.module.AppModule_GetAppFactory;
import io.norvaza.startupshow.di.module.AppModule_GetContextFactory;
import io.norvaza.startupshow.di.module.AppModule_GetFetchFactory;
import io.norvaza.startupshow.ui.activity.LoginActivity;
import io.norvaza.startupshow.ui.activity.SplashActivity;
import io.norvaza.startupshow.ui.activity.base.AbsActivity;
import io.norvaza.startupshow.ui.activity.base.AbsActivity_MembersInjector;
import io.norvaza.startupshow.ui.fragment.base.AbsFragment;
import io.norvaza.startupshow.ui.fragment.base.AbsFragment_MembersInjector;
import io.norvaza.startupshow.ui.fragment.home.HomeFragment;
import io.norvaza.startupshow.ui.fragment.player.CastVideoPlayerFragment;
import io.norvaza.startupshow.ui.fragment.player.exo.AbsVideoPlayerFragment;
import io.norvaza.startupshow.utils.manager.StartupDownloadManager;

import java.security.KeyStore;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * All provider fields are assigned inside the constructor, through initialize and initialize2, and
 * never reassigned afterwards. Any inject method can therefore read them without null checks once
 * construction has returned.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Memoized, so the KeyStore derived from the Context is produced at most once per component; its
   * only reader is the trust manager factory.
   */
  private Provider<KeyStore> provideKeyStoreProvider;

  private Provider<Context> getContextProvider;

  /**
   * Unscoped, but the memoized socket factory is its sole reader. In practice one
   * CustomTrustManager is built per component, at the moment that socket factory is first
   * requested.
   */
  private Provider<CustomTrustManager> customTrustManagerProvider;

  /**
   * One instance is shared by the main and redirect OkHttp clients and also injected into
   * StartupShowApp, so the application object and those clients hold the same socket factory.
   */
  private Provider<CustomSSLSocketFactory> customSSLSocketFactoryProvider;

  private Provider<HttpLoggingInterceptor.Logger> providePrettyPrintLoggerProvider;

  /**
   * One logging interceptor shared by the plain, main, redirect and side clients; the XML client
   * is built without it.
   */
  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  private Provider<OkHttpClient> providePlainOkHttpClientProvider;

  private Provider<ScalarsConverterFactory> provideScalarsConverterFactoryProvider;

  private Provider<RxJava2CallAdapterFactory> provideRxJava2CallAdapterFactoryProvider;

  /**
   * The graph has five Retrofit providers: plain, zipped, main (provideApiProvider), redirect and
   * side. Each pairs one of the OkHttp clients with a converter, and all five share the same call
   * adapter factory.
   */
  private Provider<Retrofit> providePlainApiProvider;

  private Provider<PlainApi> providePlainResponseApiProvider;

  private Provider<HttpGZipInterceptor> httpGZipInterceptorProvider;

  private Provider<OkHttpClient> provideXmlOkHttpClientProvider;

  private Provider<SimpleXmlConverterFactory> provideXmlConverterFactoryProvider;

  private Provider<Retrofit> provideZippedApiProvider;

  private Provider<XmlApi> provideXmlResponseApiProvider;

  /**
   * Unscoped: each get() calls back into AppModule. Its only reader is the memoized database
   * provider, so it is consumed once per component.
   */
  private Provider<Application> getAppProvider;

  private Provider<AppDatabase> provideDbProvider;

  private Provider<LiveTvDao> liveTvDaoProvider;

  private Provider<CategoryDao> categoryDaoProvider;

  /**
   * Unscoped, like sharedPreferenceUtilProvider: every consumer built from it, each repository
   * included, receives its own CacheUtils object rather than a shared one.
   */
  private Provider<CacheUtils> cacheUtilsProvider;

  private Provider<SharedPreferenceUtil> sharedPreferenceUtilProvider;

  private Provider<LinkRepository> linkRepositoryProvider;

  private Provider<HttpUrlInterceptor> httpUrlInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<GsonConverterFactory> provideGsonConverterFactoryProvider;

  private Provider<Retrofit> provideApiProvider;

  /**
   * Two UserApi providers exist, this one on the main Retrofit and provideRedirectUserApiProvider
   * on the redirect Retrofit. UserRepository is handed both.
   */
  private Provider<UserApi> provideUserApiProvider;

  private Provider<HttpRedirectInterceptor> httpRedirectInterceptorProvider;

  private Provider<OkHttpClient> provideRedirectOkHttpClientProvider;

  private Provider<Retrofit> provideRedirectApiProvider;

  private Provider<UserApi> provideRedirectUserApiProvider;

  private Provider<UserDao> userDaoProvider;

  private Provider<MovieDao> movieDaoProvider;

  private Provider<TvShowDao> tvShowDaoProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<SettingsRepository> settingsRepositoryProvider;

  private Provider<ErrorViewModel> errorViewModelProvider;

  private Provider<LoginViewModel> loginViewModelProvider;

  private Provider<SplashViewModel> splashViewModelProvider;

  private Provider<InfoApi> provideInfoApiProvider;

  private Provider<SearchApi> provideSearchApiProvider;

  private Provider<PlayApi> providePlayApiProvider;

  private Provider<SubtitlesApi> provideSubtitlesApiProvider;

  private Provider<MovieRepository> movieRepositoryProvider;

  private Provider<HomeMovieViewModel> homeMovieViewModelProvider;

  private Provider<DetailsMovieViewModel> detailsMovieViewModelProvider;

  private Provider<DefaultRenderersFactory> provideDefaultRenderersFactoryProvider;

  private Provider<ExoTrackSelection.Factory> provideTrackSelectionFactoryProvider;

  private Provider<DefaultTrackSelector> provideDefaultTrackSelectorProvider;

  private Provider<LoadControl> provideLoadControlProvider;

  /**
   * A single memoized player per component. ExoPlayerManager and PlayerManager wrap it, so every
   * player service and every PlayerViewModel drives the same SimpleExoPlayer.
   */
  private Provider<SimpleExoPlayer> provideVideoExoPlayerProvider;

  private Provider<ExoPlayerManager> exoPlayerManagerProvider;

  private Provider<SubtitlesManager> subtitlesManagerProvider;

  private Provider<DefaultBandwidthMeter> provideDefaultBandwidthMeterProvider;

  /**
   * The only String binding in this graph; the user agent reaches the HTTP data source factory,
   * and through it both media and subtitle loading.
   */
  private Provider<String> provideUserAgentProvider;

  private Provider<HttpDataSource.Factory> provideHttpDataSourceFactoryProvider;

  private Provider<DefaultDataSourceFactory> provideDefaultDataSourceFactoryProvider;

  private Provider<ProgressiveMediaSource.Factory> provideProgressiveMediaSourceFactoryProvider;

  private Provider<HlsMediaSource.Factory> provideHlsMediaSourceFactoryProvider;

  private Provider<MediaSourceUtils> mediaSourceUtilsProvider;

  private Provider<SubtitleSourceUtils> subtitleSourceUtilsProvider;

  private Provider<SingleSampleMediaSource.Factory> provideSingleSampleMediaSourceFactoryProvider;

  private Provider<PlayerManager> playerManagerProvider;

  private Provider<PlayerViewModel> playerViewModelProvider;

  private Provider<TvShowRepository> tvShowRepositoryProvider;

  private Provider<HomeTvShowViewModel> homeTvShowViewModelProvider;

  private Provider<DetailsTvShowViewModel> detailsTvShowViewModelProvider;

  private Provider<SportEventDao> sportEventDaoProvider;

  private Provider<SportEventRepository> sportEventRepositoryProvider;

  private Provider<HomeSportEventViewModel> homeSportEventViewModelProvider;

  /**
   * Unscoped, unlike the movie, TV-show and sport-event repositories. The home, details, search
   * and media live-TV view models, both TV-guide view models and the settings view model are each
   * built with their own LiveTvRepository.
   */
  private Provider<LiveTvRepository> liveTvRepositoryProvider;

  private Provider<HomeLiveTvViewModel> homeLiveTvViewModelProvider;

  private Provider<DetailsLiveTvViewModel> detailsLiveTvViewModelProvider;

  private Provider<Retrofit> provideSideApiProvider;

  private Provider<OkHttpClient> provideSideOkHttpClientProvider;

  private Provider<SideLinkApi> provideSideLinkApiProvider;

  private Provider<EpgApi> provideEpgApiProvider;

  /**
   * Unscoped: TvGuideViewModel, FavoriteTvGuideViewModel and MediaLiveTvViewModel each receive a
   * separate TvGuideRepository when they are created.
   */
  private Provider<TvGuideRepository> tvGuideRepositoryProvider;

  private Provider<TvGuideViewModel> tvGuideViewModelProvider;

  private Provider<FavoriteApi> provideFavoriteApiProvider;

  private Provider<FavoriteRepository> favoriteRepositoryProvider;

  private Provider<FavoriteTvGuideViewModel> favoriteTvGuideViewModelProvider;

  private Provider<GridMovieViewModel> gridMovieViewModelProvider;

  /**
   * Memoized and assigned last, at the end of initialize2. It is read only from
   * startupDownloadManager(), which runs after construction, so every download manager wraps the
   * same Fetch.
   */
  private Provider<Fetch> getFetchProvider;

  private Provider<DetailsSportEventViewModel> detailsSportEventViewModelProvider;

  private Provider<GridTvShowViewModel> gridTvShowViewModelProvider;

  private Provider<LinkViewModel> linkViewModelProvider;

  private Provider<SearchMovieViewModel> searchMovieViewModelProvider;

  private Provider<SearchTvShowViewModel> searchTvShowViewModelProvider;

  private Provider<SearchSportEventViewModel> searchSportEventViewModelProvider;

  private Provider<SearchLiveTvViewModel> searchLiveTvViewModelProvider;

  private Provider<SettingsViewModel> settingsViewModelProvider;

  private Provider<DownloadViewModel> downloadViewModelProvider;

  private Provider<FavoriteMovieViewModel> favoriteMovieViewModelProvider;

  private Provider<FavoriteTvShowViewModel> favoriteTvShowViewModelProvider;

  private Provider<FavoriteSportEventViewModel> favoriteSportEventViewModelProvider;

  private Provider<FavoriteLiveTvViewModel> favoriteLiveTvViewModelProvider;

  private Provider<RecentApi> provideRecentApiProvider;

  private Provider<RecentRepository> recentRepositoryProvider;

  private Provider<RecentMovieViewModel> recentMovieViewModelProvider;

  private Provider<RecentTvShowViewModel> recentTvShowViewModelProvider;

  private Provider<RecentSportEventViewModel> recentSportEventViewModelProvider;

  private Provider<RecentLiveTvViewModel> recentLiveTvViewModelProvider;

  private Provider<RecentViewModel> recentViewModelProvider;

  private Provider<VlcPlayerViewModel> vlcPlayerViewModelProvider;

  private Provider<DeepLinkViewModel> deepLinkViewModelProvider;

  /**
   * Unscoped: each UpdateViewModel created gets a new UpdateRepository, built over the shared
   * plain API.
   */
  private Provider<UpdateRepository> updateRepositoryProvider;

  private Provider<UpdateViewModel> updateViewModelProvider;

  private Provider<UpdateFavoriteMovieViewModel> updateFavoriteMovieViewModelProvider;

  private Provider<UpdateFavoriteTvShowViewModel> updateFavoriteTvShowViewModelProvider;

  private Provider<UpdateFavoriteLiveTvViewModel> updateFavoriteLiveTvViewModelProvider;

  private Provider<UpdateFavoriteSportEventViewModel> updateFavoriteSportEventViewModelProvider;

  private Provider<HistoryApi> provideHistoryApiProvider;

  private Provider<HistoryRepository> historyRepositoryProvider;

  private Provider<SaveHistoryMovieViewModel> saveHistoryMovieViewModelProvider;

  private Provider<SaveHistoryTvShowEpisodeViewModel> saveHistoryTvShowEpisodeViewModelProvider;

  private Provider<SaveHistorySportEventViewModel> saveHistorySportEventViewModelProvider;

  private Provider<MediaMovieViewModel> mediaMovieViewModelProvider;

  private Provider<MediaTvShowViewModel> mediaTvShowViewModelProvider;

  private Provider<MediaLiveTvViewModel> mediaLiveTvViewModelProvider;

  private Provider<MediaSportEventViewModel> mediaSportEventViewModelProvider;

  private Provider<FavoriteTvShowEpisodeViewModel> favoriteTvShowEpisodeViewModelProvider;

  /**
   * One memoized notification manager, shared by the download service and all four player
   * services.
   */
  private Provider<StartupNotificationManager> startupNotificationManagerProvider;

  /**
   * Private, so a component only comes from Builder.build(). That method has already checked for
   * an AppModule and filled in default database and media-player modules, so neither argument is
   * null here.
   */
  private DaggerAppComponent(
      AppModule appModule, DataBaseModule dataBaseModule, MediaPlayerModule mediaPlayerModule) {
    // initialize must run before initialize2. The second half reads providers the first half
    // assigns, such as recentRepositoryProvider, settingsRepositoryProvider and
    // favoriteRepositoryProvider. Each create() call receives a field's current value, so
    // reversing the calls would hand those factories null.
    initialize(appModule, dataBaseModule, mediaPlayerModule);
    initialize2(appModule, dataBaseModule, mediaPlayerModule);
  }

  /**
   * The only way to obtain a Builder, since its constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Statement order in this method is a dependency order. A create() call copies the provider
   * references it is given at that moment, so a field must be assigned above every line that
   * passes it. Moving a line earlier than its inputs would capture null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final AppModule appModule,
      final DataBaseModule dataBaseModule,
      final MediaPlayerModule mediaPlayerModule) {
    // Assigned first because the key store, cache and preference utilities, settings repository,
    // player parts and notification manager all take a Context. Unscoped: each get() asks
    // AppModule again.
    this.getContextProvider = AppModule_GetContextFactory.create(appModule);
    // Builds the KeyStore from the Context once. Everything on the secure path below (trust
    // manager, socket factory, main and redirect clients) depends on it, so its cost is paid when
    // the first of those is requested.
    this.provideKeyStoreProvider =
        DoubleCheck.provider(WebServiceModule_ProvideKeyStoreFactory.create(getContextProvider));
    this.customTrustManagerProvider = CustomTrustManager_Factory.create(provideKeyStoreProvider);
    // Memoizing the socket factory also fixes the trust manager: the unscoped trust manager
    // provider is only called while this single instance is built.
    this.customSSLSocketFactoryProvider =
        DoubleCheck.provider(CustomSSLSocketFactory_Factory.create(customTrustManagerProvider));
    this.providePrettyPrintLoggerProvider =
        DoubleCheck.provider(WebServiceModule_ProvidePrettyPrintLoggerFactory.create());
    // The pretty-print logger is memoized separately and fed into one interceptor, so all four
    // clients that log share a single logger.
    this.provideLoggingInterceptorProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideLoggingInterceptorFactory.create(
                providePrettyPrintLoggerProvider));
    // The plain client is built from the logging interceptor alone. It receives neither the custom
    // socket factory nor the URL interceptor that the main client gets.
    this.providePlainOkHttpClientProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvidePlainOkHttpClientFactory.create(
                provideLoggingInterceptorProvider));
    // Scalars converter for the plain Retrofit. It converts bodies as strings and primitives
    // instead of parsing them with Gson.
    this.provideScalarsConverterFactoryProvider =
        DoubleCheck.provider(WebServiceModule_ProvideScalarsConverterFactoryFactory.create());
    // One call adapter factory is reused by the plain, zipped, main, redirect and side Retrofit
    // instances, so every API interface returns RxJava 2 types through the same adapter.
    this.provideRxJava2CallAdapterFactoryProvider =
        DoubleCheck.provider(WebServiceModule_ProvideRxJava2CallAdapterFactoryFactory.create());
    // Plain Retrofit: plain client plus scalars converter. PlainResponseApi built on it is read by
    // LinkRepository, UserRepository and UpdateRepository.
    this.providePlainApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvidePlainApiFactory.create(
                providePlainOkHttpClientProvider,
                provideScalarsConverterFactoryProvider,
                provideRxJava2CallAdapterFactoryProvider));
    this.providePlainResponseApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvidePlainResponseApiFactory.create(providePlainApiProvider));
    // Memoized gzip interceptor, passed only to the XML client below.
    this.httpGZipInterceptorProvider =
        DoubleCheck.provider(HttpGZipInterceptor_Factory.create());
    // The XML client is built from the gzip interceptor only; it carries no logging interceptor
    // and no custom socket factory.
    this.provideXmlOkHttpClientProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideXmlOkHttpClientFactory.create(httpGZipInterceptorProvider));
    this.provideXmlConverterFactoryProvider =
        DoubleCheck.provider(WebServiceModule_ProvideXmlConverterFactoryFactory.create());
    // Zipped Retrofit pairs the gzip-enabled XML client with the SimpleXML converter. XmlApi,
    // built on it, has LinkRepository as its only consumer.
    this.provideZippedApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideZippedApiFactory.create(
                provideXmlOkHttpClientProvider,
                provideXmlConverterFactoryProvider,
                provideRxJava2CallAdapterFactoryProvider));
    this.provideXmlResponseApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideXmlResponseApiFactory.create(provideZippedApiProvider));
    // Unscoped Application provider; the database below takes the Application, while the other
    // consumers take the Context from getContextProvider.
    this.getAppProvider = AppModule_GetAppFactory.create(appModule);
    // One AppDatabase per component. Every DAO provider below is memoized and built from this same
    // instance, and UserRepository receives the database directly as well, so all repositories
    // read and write one database.
    this.provideDbProvider =
        DoubleCheck.provider(
            DataBaseModule_ProvideDbFactory.create(
                dataBaseModule, getAppProvider));
    // The live-TV and category DAOs are created here because LinkRepository, the first repository
    // wired, needs them. The remaining DAOs follow later, just before their first consumer.
    this.liveTvDaoProvider =
        DoubleCheck.provider(
            DataBaseModule_LiveTvDaoFactory.create(
                dataBaseModule, provideDbProvider));
    this.categoryDaoProvider =
        DoubleCheck.provider(
            DataBaseModule_CategoryDaoFactory.create(
                dataBaseModule, provideDbProvider));
    // Unscoped CacheUtils and SharedPreferenceUtil. Each repository that takes them holds its own
    // instance built from the shared Context.
    this.cacheUtilsProvider = CacheUtils_Factory.create(getContextProvider);
    this.sharedPreferenceUtilProvider =
        SharedPreferenceUtil_Factory.create(getContextProvider);
    // Not memoized: every get() builds a new LinkRepository. ErrorViewModel, SplashViewModel,
    // LinkViewModel, SettingsViewModel and MediaLiveTvViewModel each receive a separate instance
    // and never share one.
    this.linkRepositoryProvider =
        LinkRepository_Factory.create(
            providePlainResponseApiProvider,
            provideXmlResponseApiProvider,
            liveTvDaoProvider,
            categoryDaoProvider,
            cacheUtilsProvider,
            sharedPreferenceUtilProvider);
    // Memoized URL interceptor shared by the main and redirect clients, so both apply the same
    // interceptor instance and any state it keeps.
    this.httpUrlInterceptorProvider =
        DoubleCheck.provider(HttpUrlInterceptor_Factory.create());
    // The main client combines the shared socket factory, logging and URL interceptors. It backs
    // the main Retrofit and so most API interfaces.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideOkHttpClientFactory.create(
                customSSLSocketFactoryProvider,
                provideLoggingInterceptorProvider,
                httpUrlInterceptorProvider));
    // One Gson converter factory shared by the main, redirect and side Retrofit instances.
    this.provideGsonConverterFactoryProvider =
        DoubleCheck.provider(WebServiceModule_ProvideGsonConverterFactoryFactory.create());
    // Main Retrofit: main client, Gson and RxJava 2. UserApi, InfoApi, SearchApi, PlayApi,
    // SubtitlesApi, EpgApi, FavoriteApi, RecentApi and HistoryApi are all created from this
    // instance.
    this.provideApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideApiFactory.create(
                provideOkHttpClientProvider,
                provideGsonConverterFactoryProvider,
                provideRxJava2CallAdapterFactoryProvider));
    this.provideUserApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideUserApiFactory.create(provideApiProvider));
    this.httpRedirectInterceptorProvider =
        DoubleCheck.provider(HttpRedirectInterceptor_Factory.create());
    // The redirect client takes the same three inputs as the main client plus the redirect
    // interceptor. Requests through it therefore share the socket factory, logging and URL
    // interceptor with the main client.
    this.provideRedirectOkHttpClientProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideRedirectOkHttpClientFactory.create(
                customSSLSocketFactoryProvider,
                provideLoggingInterceptorProvider,
                httpUrlInterceptorProvider,
                httpRedirectInterceptorProvider));
    // Redirect Retrofit: same converter and adapter as the main one, but over the redirect client.
    this.provideRedirectApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideRedirectApiFactory.create(
                provideRedirectOkHttpClientProvider,
                provideGsonConverterFactoryProvider,
                provideRxJava2CallAdapterFactoryProvider));
    // Second UserApi, built on the redirect Retrofit; it sits beside the main-Retrofit UserApi as
    // a separate memoized instance.
    this.provideRedirectUserApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideRedirectUserApiFactory.create(provideRedirectApiProvider));
    // The user, movie and TV-show DAOs are assigned here, just ahead of UserRepository, which is
    // their first consumer.
    this.userDaoProvider =
        DoubleCheck.provider(
            DataBaseModule_UserDaoFactory.create(
                dataBaseModule, provideDbProvider));
    this.movieDaoProvider =
        DoubleCheck.provider(
            DataBaseModule_MovieDaoFactory.create(
                dataBaseModule, provideDbProvider));
    this.tvShowDaoProvider =
        DoubleCheck.provider(
            DataBaseModule_TvShowDaoFactory.create(
                dataBaseModule, provideDbProvider));
    // Memoized, so the login, splash, error, link, settings, deep-link and media live-TV view
    // models all share one UserRepository. It takes both UserApi variants, the plain API, four
    // DAOs, the database itself, cache and preferences.
    this.userRepositoryProvider =
        DoubleCheck.provider(
            UserRepository_Factory.create(
                providePlainResponseApiProvider,
                provideUserApiProvider,
                provideRedirectUserApiProvider,
                categoryDaoProvider,
                userDaoProvider,
                movieDaoProvider,
                tvShowDaoProvider,
                provideDbProvider,
                cacheUtilsProvider,
                sharedPreferenceUtilProvider));
    // Memoized SettingsRepository. Every view-model provider in the map except TimerViewModel's
    // takes it, and the download service is injected with it, so settings state is shared across
    // all of them.
    this.settingsRepositoryProvider =
        DoubleCheck.provider(
            SettingsRepository_Factory.create(
                getContextProvider, sharedPreferenceUtilProvider));
    // View-model providers are unscoped: each get() builds a new view model and fetches each
    // dependency at that moment. Here that means a shared UserRepository and SettingsRepository,
    // but a newly built LinkRepository every time.
    this.errorViewModelProvider =
        ErrorViewModel_Factory.create(
            getContextProvider,
            linkRepositoryProvider,
            userRepositoryProvider,
            settingsRepositoryProvider);
    // LoginViewModel depends only on the two shared repositories, so each new instance sees the
    // same user and settings state.
    this.loginViewModelProvider =
        LoginViewModel_Factory.create(userRepositoryProvider, settingsRepositoryProvider);
    // SplashViewModel is wired like ErrorViewModel, minus the Context: shared user and settings
    // repositories, plus its own LinkRepository.
    this.splashViewModelProvider =
        SplashViewModel_Factory.create(
            userRepositoryProvider, linkRepositoryProvider, settingsRepositoryProvider);
    // The info, search, play and subtitles APIs all come from the main Retrofit. The movie and
    // TV-show repositories use all four; the sport-event and live-TV repositories use all but
    // SubtitlesApi.
    this.provideInfoApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideInfoApiFactory.create(provideApiProvider));
    this.provideSearchApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideSearchApiFactory.create(provideApiProvider));
    this.providePlayApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvidePlayApiFactory.create(provideApiProvider));
    this.provideSubtitlesApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideSubtitlesApiFactory.create(provideApiProvider));
    // Memoized MovieRepository, shared by the home, details, grid, search, media, download and
    // deep-link view models and by the download service.
    this.movieRepositoryProvider =
        DoubleCheck.provider(
            MovieRepository_Factory.create(
                provideInfoApiProvider,
                provideSearchApiProvider,
                providePlayApiProvider,
                provideSubtitlesApiProvider,
                categoryDaoProvider,
                movieDaoProvider,
                sharedPreferenceUtilProvider));
    // Home and details movie view models take the same pair of shared repositories; only the
    // view-model class differs.
    this.homeMovieViewModelProvider =
        HomeMovieViewModel_Factory.create(movieRepositoryProvider, settingsRepositoryProvider);
    this.detailsMovieViewModelProvider =
        DetailsMovieViewModel_Factory.create(movieRepositoryProvider, settingsRepositoryProvider);
    // Unscoped renderers factory. Its only reader is the memoized player, so it is built once,
    // when the player is.
    this.provideDefaultRenderersFactoryProvider =
        MediaPlayerModule_ProvideDefaultRenderersFactoryFactory.create(
            mediaPlayerModule, getContextProvider);
    this.provideTrackSelectionFactoryProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideTrackSelectionFactoryFactory.create(
                mediaPlayerModule));
    // One memoized DefaultTrackSelector, built with the memoized selection factory. The player and
    // SubtitlesManager both receive this exact instance, so subtitle track changes made through
    // SubtitlesManager act on the selector the playing SimpleExoPlayer uses.
    this.provideDefaultTrackSelectorProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideDefaultTrackSelectorFactory.create(
                mediaPlayerModule,
                getContextProvider,
                provideTrackSelectionFactoryProvider));
    // Unscoped load control, consumed only by the memoized player, so one LoadControl ends up in
    // use per component.
    this.provideLoadControlProvider =
        MediaPlayerModule_ProvideLoadControlFactory.create(mediaPlayerModule);
    // Assembled from the Context, renderers factory, shared track selector and load control.
    // Because it is memoized, those unscoped inputs are each requested once.
    this.provideVideoExoPlayerProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideVideoExoPlayerFactory.create(
                mediaPlayerModule,
                getContextProvider,
                provideDefaultRenderersFactoryProvider,
                provideDefaultTrackSelectorProvider,
                provideLoadControlProvider));
    // Memoized wrapper around the single player; PlayerManager is its only reader.
    this.exoPlayerManagerProvider =
        DoubleCheck.provider(ExoPlayerManager_Factory.create(provideVideoExoPlayerProvider));
    // Unscoped, but read only by the memoized PlayerManager. In practice one SubtitlesManager
    // exists, bound to the shared track selector.
    this.subtitlesManagerProvider =
        SubtitlesManager_Factory.create(provideDefaultTrackSelectorProvider);
    // One bandwidth meter, fed both to the HTTP data source factory and to the default data source
    // factory, so media and subtitle loads report into the same meter.
    this.provideDefaultBandwidthMeterProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideDefaultBandwidthMeterFactory.create(
                mediaPlayerModule, getContextProvider));
    // The user agent is derived from the Context once and then reused by the HTTP data source
    // factory.
    this.provideUserAgentProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideUserAgentFactory.create(
                mediaPlayerModule, getContextProvider));
    // The HTTP data source factory has two readers: the default data source factory used for
    // media, and the single-sample factory used for subtitles.
    this.provideHttpDataSourceFactoryProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideHttpDataSourceFactoryFactory.create(
                mediaPlayerModule,
                provideUserAgentProvider,
                provideDefaultBandwidthMeterProvider));
    // One DefaultDataSourceFactory wraps the HTTP factory and bandwidth meter; the progressive and
    // HLS source factories below both read from it.
    this.provideDefaultDataSourceFactoryProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideDefaultDataSourceFactoryFactory.create(
                mediaPlayerModule,
                getContextProvider,
                provideDefaultBandwidthMeterProvider,
                provideHttpDataSourceFactoryProvider));
    this.provideProgressiveMediaSourceFactoryProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideProgressiveMediaSourceFactoryFactory.create(
                mediaPlayerModule,
                provideDefaultDataSourceFactoryProvider));
    this.provideHlsMediaSourceFactoryProvider =
        DoubleCheck.provider(
            MediaPlayerModule_ProvideHlsMediaSourceFactoryFactory.create(
                mediaPlayerModule, provideDefaultDataSourceFactoryProvider));
    // MediaSourceUtils holds both the progressive and HLS factories, so it can build either kind
    // of media source from the same data sources.
    this.mediaSourceUtilsProvider =
        DoubleCheck.provider(
            MediaSourceUtils_Factory.create(
                provideProgressiveMediaSourceFactoryProvider,
                provideHlsMediaSourceFactoryProvider));
    // Unscoped single-sample factory. Its only path is through the unscoped SubtitleSourceUtils
    // into the memoized PlayerManager, so it is built once, with PlayerManager.
    this.provideSingleSampleMediaSourceFactoryProvider =
        MediaPlayerModule_ProvideSingleSampleMediaSourceFactoryFactory.create(
            mediaPlayerModule, provideHttpDataSourceFactoryProvider);
    this.subtitleSourceUtilsProvider =
        SubtitleSourceUtils_Factory.create(provideSingleSampleMediaSourceFactoryProvider);
    // PlayerManager ties the player wrapper, subtitles manager and both source utilities together.
    // Being memoized, it is the same object in PlayerViewModel and all four player services.
    this.playerManagerProvider =
        DoubleCheck.provider(
            PlayerManager_Factory.create(
                exoPlayerManagerProvider,
                subtitlesManagerProvider,
                mediaSourceUtilsProvider,
                subtitleSourceUtilsProvider));
    // Each PlayerViewModel is new, but all of them share the one PlayerManager and therefore the
    // one SimpleExoPlayer.
    this.playerViewModelProvider =
        PlayerViewModel_Factory.create(playerManagerProvider, settingsRepositoryProvider);
    // Memoized TvShowRepository; it takes the TV-show DAO where MovieRepository takes the movie
    // DAO, and otherwise has the same inputs.
    this.tvShowRepositoryProvider =
        DoubleCheck.provider(
            TvShowRepository_Factory.create(
                provideInfoApiProvider,
                provideSearchApiProvider,
                providePlayApiProvider,
                provideSubtitlesApiProvider,
                categoryDaoProvider,
                tvShowDaoProvider,
                sharedPreferenceUtilProvider));
    // Home and details TV-show view models are wired the same way, over the shared
    // TvShowRepository and SettingsRepository.
    this.homeTvShowViewModelProvider =
        HomeTvShowViewModel_Factory.create(tvShowRepositoryProvider, settingsRepositoryProvider);
    this.detailsTvShowViewModelProvider =
        DetailsTvShowViewModel_Factory.create(tvShowRepositoryProvider, settingsRepositoryProvider);
    // The sport-event DAO is assigned here, before the sport-event repository, its first consumer.
    // The favorite, recent and history repositories read it later in the method.
    this.sportEventDaoProvider =
        DoubleCheck.provider(
            DataBaseModule_SportEventDaoFactory.create(
                dataBaseModule, provideDbProvider));
    // Memoized SportEventRepository; it receives no SubtitlesApi, unlike the movie and TV-show
    // repositories.
    this.sportEventRepositoryProvider =
        DoubleCheck.provider(
            SportEventRepository_Factory.create(
                provideInfoApiProvider,
                provideSearchApiProvider,
                providePlayApiProvider,
                categoryDaoProvider,
                sportEventDaoProvider,
                sharedPreferenceUtilProvider));
    this.homeSportEventViewModelProvider =
        HomeSportEventViewModel_Factory.create(
            sportEventRepositoryProvider, settingsRepositoryProvider);
    // Unscoped: each get() builds a LiveTvRepository over the shared APIs, the category and
    // live-TV DAOs, and a new SharedPreferenceUtil.
    this.liveTvRepositoryProvider =
        LiveTvRepository_Factory.create(
            provideInfoApiProvider,
            provideSearchApiProvider,
            providePlayApiProvider,
            categoryDaoProvider,
            liveTvDaoProvider,
            sharedPreferenceUtilProvider);
    this.homeLiveTvViewModelProvider =
        HomeLiveTvViewModel_Factory.create(liveTvRepositoryProvider, settingsRepositoryProvider);
    this.detailsLiveTvViewModelProvider =
        DetailsLiveTvViewModel_Factory.create(liveTvRepositoryProvider, settingsRepositoryProvider);
    // EpgApi uses the main Retrofit, while SideLinkApi below uses the separate side Retrofit.
    this.provideEpgApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideEpgApiFactory.create(provideApiProvider));
    // The side client carries only the logging interceptor. It is assigned here, ahead of the side
    // Retrofit that reads it, even though its field is declared after that Retrofit's field;
    // assignment order is what matters.
    this.provideSideOkHttpClientProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideSideOkHttpClientFactory.create(
                provideLoggingInterceptorProvider));
    // Side Retrofit: side client, shared Gson converter and call adapter.
    this.provideSideApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideSideApiFactory.create(
                provideSideOkHttpClientProvider,
                provideGsonConverterFactoryProvider,
                provideRxJava2CallAdapterFactoryProvider));
    this.provideSideLinkApiProvider =
        DoubleCheck.provider(
            WebServiceModule_ProvideSideLinkApiFactory.create(provideSideApiProvider));
    // TvGuideRepository combines EpgApi from the main Retrofit with SideLinkApi from the side
    // Retrofit, so guide data can come through two different clients.
    this.tvGuideRepositoryProvider =
        TvGuideRepository_Factory.create(
            provideEpgApiProvider, provideSideLinkApiProvider, sharedPreferenceUtilProvider);
    // Each TvGuideViewModel gets its own TvGuideRepository and LiveTvRepository, but the shared
    // SettingsRepository.
    this.tvGuideViewModelProvider =
        TvGuideViewModel_Factory.create(
            tvGuideRepositoryProvider, liveTvRepositoryProvider, settingsRepositoryProvider);
    this.provideFavoriteApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideFavoriteApiFactory.create(provideApiProvider));
    // Memoized FavoriteRepository over FavoriteApi and all four content DAOs. The favorite,
    // update-favorite and favorite TV-guide view models share it.
    this.favoriteRepositoryProvider =
        DoubleCheck.provider(
            FavoriteRepository_Factory.create(
                provideFavoriteApiProvider,
                movieDaoProvider,
                tvShowDaoProvider,
                liveTvDaoProvider,
                sportEventDaoProvider,
                sharedPreferenceUtilProvider));
    // FavoriteTvGuideViewModel combines the shared favorites with its own TV-guide and live-TV
    // repositories.
    this.favoriteTvGuideViewModelProvider =
        FavoriteTvGuideViewModel_Factory.create(
            favoriteRepositoryProvider,
            tvGuideRepositoryProvider,
            liveTvRepositoryProvider,
            settingsRepositoryProvider);
    // The grid movie and grid TV-show view models reuse the shared movie and TV-show repositories.
    this.gridMovieViewModelProvider =
        GridMovieViewModel_Factory.create(movieRepositoryProvider, settingsRepositoryProvider);
    this.detailsSportEventViewModelProvider =
        DetailsSportEventViewModel_Factory.create(
            sportEventRepositoryProvider, settingsRepositoryProvider);
    this.gridTvShowViewModelProvider =
        GridTvShowViewModel_Factory.create(tvShowRepositoryProvider, settingsRepositoryProvider);
    // LinkViewModel gets a new LinkRepository on each creation, alongside the shared user and
    // settings repositories.
    this.linkViewModelProvider =
        LinkViewModel_Factory.create(
            linkRepositoryProvider, userRepositoryProvider, settingsRepositoryProvider);
    this.searchMovieViewModelProvider =
        SearchMovieViewModel_Factory.create(movieRepositoryProvider, settingsRepositoryProvider);
    this.searchTvShowViewModelProvider =
        SearchTvShowViewModel_Factory.create(tvShowRepositoryProvider, settingsRepositoryProvider);
    this.searchSportEventViewModelProvider =
        SearchSportEventViewModel_Factory.create(
            sportEventRepositoryProvider, settingsRepositoryProvider);
    this.searchLiveTvViewModelProvider =
        SearchLiveTvViewModel_Factory.create(liveTvRepositoryProvider, settingsRepositoryProvider);
    // SettingsViewModel takes four repositories. The user and settings ones are shared; the link
    // and live-TV ones are built new for each instance.
    this.settingsViewModelProvider =
        SettingsViewModel_Factory.create(
            userRepositoryProvider,
            linkRepositoryProvider,
            liveTvRepositoryProvider,
            settingsRepositoryProvider);
    // DownloadViewModel reads both the TV-show and movie repositories, which are the same
    // instances the download service is injected with.
    this.downloadViewModelProvider =
        DownloadViewModel_Factory.create(
            tvShowRepositoryProvider, movieRepositoryProvider, settingsRepositoryProvider);
    // Arguments are positional and must follow each factory's create() order.
    // FavoriteMovieViewModel_Factory takes settings first, while the TV-show, sport-event and
    // live-TV favorite factories take it second.
    this.favoriteMovieViewModelProvider =
        FavoriteMovieViewModel_Factory.create(
            settingsRepositoryProvider, favoriteRepositoryProvider);
    this.favoriteTvShowViewModelProvider =
        FavoriteTvShowViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    this.favoriteSportEventViewModelProvider =
        FavoriteSportEventViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    this.favoriteLiveTvViewModelProvider =
        FavoriteLiveTvViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    this.provideRecentApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideRecentApiFactory.create(provideApiProvider));
    // Memoized RecentRepository over RecentApi and all four content DAOs, shared by every recent
    // view model.
    this.recentRepositoryProvider =
        DoubleCheck.provider(
            RecentRepository_Factory.create(
                provideRecentApiProvider,
                movieDaoProvider,
                tvShowDaoProvider,
                liveTvDaoProvider,
                sportEventDaoProvider,
                sharedPreferenceUtilProvider));
    // As with the favorite movie factory, the recent movie factory takes the settings repository
    // before the recent repository.
    this.recentMovieViewModelProvider =
        RecentMovieViewModel_Factory.create(
            settingsRepositoryProvider, recentRepositoryProvider);
  }

  /**
   * Second half of the wiring. It reads recentRepositoryProvider, settingsRepositoryProvider,
   * favoriteRepositoryProvider and others assigned in initialize, so it is only valid after that
   * method has run.
   */
  @SuppressWarnings("unchecked")
  private void initialize2(
      final AppModule appModule,
      final DataBaseModule dataBaseModule,
      final MediaPlayerModule mediaPlayerModule) {
    // The TV-show, sport-event and live-TV recent factories, and the general one, all take the
    // recent repository first.
    this.recentTvShowViewModelProvider =
        RecentTvShowViewModel_Factory.create(recentRepositoryProvider, settingsRepositoryProvider);
    this.recentSportEventViewModelProvider =
        RecentSportEventViewModel_Factory.create(
            recentRepositoryProvider, settingsRepositoryProvider);
    this.recentLiveTvViewModelProvider =
        RecentLiveTvViewModel_Factory.create(recentRepositoryProvider, settingsRepositoryProvider);
    this.recentViewModelProvider =
        RecentViewModel_Factory.create(recentRepositoryProvider, settingsRepositoryProvider);
    // VlcPlayerViewModel receives only the Context and settings; it is not given the shared
    // PlayerManager or the SimpleExoPlayer.
    this.vlcPlayerViewModelProvider =
        VlcPlayerViewModel_Factory.create(getContextProvider, settingsRepositoryProvider);
    // DeepLinkViewModel reads the shared movie, TV-show, user and settings repositories, so
    // lookups it triggers see the same repository state as the rest of the app.
    this.deepLinkViewModelProvider =
        DeepLinkViewModel_Factory.create(
            movieRepositoryProvider,
            tvShowRepositoryProvider,
            userRepositoryProvider,
            settingsRepositoryProvider);
    // UpdateRepository uses the plain API, the same one LinkRepository and UserRepository use,
    // plus a new SharedPreferenceUtil.
    this.updateRepositoryProvider =
        UpdateRepository_Factory.create(providePlainResponseApiProvider, sharedPreferenceUtilProvider);
    this.updateViewModelProvider =
        UpdateViewModel_Factory.create(updateRepositoryProvider, settingsRepositoryProvider);
    // All four update-favorite view models share the one FavoriteRepository, so a change made
    // through any of them goes through the same instance the favorite lists read.
    this.updateFavoriteMovieViewModelProvider =
        UpdateFavoriteMovieViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    this.updateFavoriteTvShowViewModelProvider =
        UpdateFavoriteTvShowViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    this.updateFavoriteLiveTvViewModelProvider =
        UpdateFavoriteLiveTvViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    this.updateFavoriteSportEventViewModelProvider =
        UpdateFavoriteSportEventViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    // HistoryApi comes from the main Retrofit like the other content APIs.
    this.provideHistoryApiProvider =
        DoubleCheck.provider(WebServiceModule_ProvideHistoryApiFactory.create(provideApiProvider));
    // Memoized HistoryRepository. It takes the movie, TV-show and sport-event DAOs but no live-TV
    // DAO, and it is shared by the save-history view models and the four player services.
    this.historyRepositoryProvider =
        DoubleCheck.provider(
            HistoryRepository_Factory.create(
                provideHistoryApiProvider,
                movieDaoProvider,
                tvShowDaoProvider,
                sportEventDaoProvider,
                sharedPreferenceUtilProvider));
    this.saveHistoryMovieViewModelProvider =
        SaveHistoryMovieViewModel_Factory.create(
            historyRepositoryProvider, settingsRepositoryProvider);
    // The TV-show episode variant additionally receives the shared TvShowRepository, which the
    // movie and sport-event variants do not.
    this.saveHistoryTvShowEpisodeViewModelProvider =
        SaveHistoryTvShowEpisodeViewModel_Factory.create(
            tvShowRepositoryProvider, historyRepositoryProvider, settingsRepositoryProvider);
    this.saveHistorySportEventViewModelProvider =
        SaveHistorySportEventViewModel_Factory.create(
            historyRepositoryProvider, settingsRepositoryProvider);
    this.mediaMovieViewModelProvider =
        MediaMovieViewModel_Factory.create(movieRepositoryProvider, settingsRepositoryProvider);
    this.mediaTvShowViewModelProvider =
        MediaTvShowViewModel_Factory.create(tvShowRepositoryProvider, settingsRepositoryProvider);
    // MediaLiveTvViewModel takes five dependencies. Its live-TV, TV-guide and link repositories
    // are new for each instance; the settings and user repositories are shared.
    this.mediaLiveTvViewModelProvider =
        MediaLiveTvViewModel_Factory.create(
            liveTvRepositoryProvider, tvGuideRepositoryProvider, settingsRepositoryProvider,
            linkRepositoryProvider, userRepositoryProvider);
    this.mediaSportEventViewModelProvider =
        MediaSportEventViewModel_Factory.create(
            sportEventRepositoryProvider, settingsRepositoryProvider);
    this.favoriteTvShowEpisodeViewModelProvider =
        FavoriteTvShowEpisodeViewModel_Factory.create(
            favoriteRepositoryProvider, settingsRepositoryProvider);
    // Memoized, so the download service and every player service post through one
    // StartupNotificationManager.
    this.startupNotificationManagerProvider =
        DoubleCheck.provider(
            StartupNotificationManager_Factory.create(getContextProvider));
    // Fetch comes from AppModule and is memoized, so repeated download-manager creation never
    // opens a second Fetch instance.
    this.getFetchProvider = DoubleCheck.provider(AppModule_GetFetchFactory.create(appModule));
  }

  /**
   * Each inject overload delegates to a private injector. Java picks the overload from the static
   * type, so an activity passed as AbsActivity uses injectAbsActivity whatever its runtime class.
   */
  @Override
  public void inject(StartupShowApp startupShowApp) {
    injectStartupShowApp(startupShowApp);
  }

  @Override
  public void inject(AbsActivity absActivity) {
    injectAbsActivity(absActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(AbsFragment absFragment) {
    injectAbsFragment(absFragment);
  }

  @Override
  public void inject(AbsVideoPlayerFragment absVideoPlayerFragment) {
    injectAbsVideoPlayerFragment(absVideoPlayerFragment);
  }

  @Override
  public void inject(CastVideoPlayerFragment castVideoPlayerFragment) {
    injectCastVideoPlayerFragment(castVideoPlayerFragment);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    injectHomeFragment(homeFragment);
  }

  /**
   * The download service receives five members; see injectStartupDownloadService for which are
   * shared and which are new.
   */
  @Override
  public void inject(StartupDownloadService startupDownloadService) {
    injectStartupDownloadService(startupDownloadService);
  }

  /**
   * The four player-service overloads inject the same three shared members; only
   * TvShowExoPlayerService receives an extra one.
   */
  @Override
  public void inject(LiveTvExoPlayerService liveTvExoPlayerService) {
    injectLiveTvExoPlayerService(liveTvExoPlayerService);
  }

  @Override
  public void inject(TvShowExoPlayerService tvShowExoPlayerService) {
    injectTvShowExoPlayerService(tvShowExoPlayerService);
  }

  @Override
  public void inject(MovieExoPlayerService movieExoPlayerService) {
    injectMovieExoPlayerService(movieExoPlayerService);
  }

  @Override
  public void inject(SportEventExoPlayerService sportEventExoPlayerService) {
    injectSportEventExoPlayerService(sportEventExoPlayerService);
  }

  /**
   * Hands the application the memoized socket factory, the same instance the main and redirect
   * clients use. If no client has been built yet, this get() triggers building the key store and
   * trust manager.
   */
  private StartupShowApp injectStartupShowApp(StartupShowApp instance) {
    StartupShowApp_MembersInjector.injectSslSocketFactory(instance, customSSLSocketFactoryProvider.get());
    return instance;
  }

  /**
   * Every injection builds a new AppViewModelFactory over a freshly assembled map. The providers
   * inside that map are the component's own fields, so all factories create view models from the
   * same sources.
   */
  private AbsActivity injectAbsActivity(AbsActivity instance) {
    AbsActivity_MembersInjector.injectAppViewModelFactory(instance, appViewModelFactory());
    return instance;
  }

  /**
   * Maps each view-model class to its provider so AppViewModelFactory can look up a provider by
   * the class it is asked for. Every call builds a new immutable map.
   */
  private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel() {
    // The expected size of 48 equals the number of put calls below. Guava's build() throws on a
    // duplicate key, so a class registered twice fails here. The raw Provider casts are needed
    // because Provider<HomeMovieViewModel> is not assignable to Provider<ViewModel>.
    // TimerViewModel's factory is created inline because it takes no dependencies.
    return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>builderWithExpectedSize(48)
        .put(ErrorViewModel.class, (Provider) errorViewModelProvider)
        .put(LoginViewModel.class, (Provider) loginViewModelProvider)
        .put(SplashViewModel.class, (Provider) splashViewModelProvider)
        .put(HomeMovieViewModel.class, (Provider) homeMovieViewModelProvider)
        .put(DetailsMovieViewModel.class, (Provider) detailsMovieViewModelProvider)
        .put(PlayerViewModel.class, (Provider) playerViewModelProvider)
        .put(HomeTvShowViewModel.class, (Provider) homeTvShowViewModelProvider)
        .put(DetailsTvShowViewModel.class, (Provider) detailsTvShowViewModelProvider)
        .put(HomeSportEventViewModel.class, (Provider) homeSportEventViewModelProvider)
        .put(HomeLiveTvViewModel.class, (Provider) homeLiveTvViewModelProvider)
        .put(DetailsLiveTvViewModel.class, (Provider) detailsLiveTvViewModelProvider)
        .put(TvGuideViewModel.class, (Provider) tvGuideViewModelProvider)
        .put(FavoriteTvGuideViewModel.class, (Provider) favoriteTvGuideViewModelProvider)
        .put(GridMovieViewModel.class, (Provider) gridMovieViewModelProvider)
        .put(DetailsSportEventViewModel.class, (Provider) detailsSportEventViewModelProvider)
        .put(GridTvShowViewModel.class, (Provider) gridTvShowViewModelProvider)
        .put(LinkViewModel.class, (Provider) linkViewModelProvider)
        .put(SearchMovieViewModel.class, (Provider) searchMovieViewModelProvider)
        .put(SearchTvShowViewModel.class, (Provider) searchTvShowViewModelProvider)
        .put(SearchSportEventViewModel.class, (Provider) searchSportEventViewModelProvider)
        .put(SearchLiveTvViewModel.class, (Provider) searchLiveTvViewModelProvider)
        .put(SettingsViewModel.class, (Provider) settingsViewModelProvider)
        .put(DownloadViewModel.class, (Provider) downloadViewModelProvider)
        .put(FavoriteMovieViewModel.class, (Provider) favoriteMovieViewModelProvider)
        .put(FavoriteTvShowViewModel.class, (Provider) favoriteTvShowViewModelProvider)
        .put(FavoriteSportEventViewModel.class, (Provider) favoriteSportEventViewModelProvider)
        .put(FavoriteLiveTvViewModel.class, (Provider) favoriteLiveTvViewModelProvider)
        .put(RecentMovieViewModel.class, (Provider) recentMovieViewModelProvider)
        .put(RecentTvShowViewModel.class, (Provider) recentTvShowViewModelProvider)
        .put(RecentSportEventViewModel.class, (Provider) recentSportEventViewModelProvider)
        .put(RecentLiveTvViewModel.class, (Provider) recentLiveTvViewModelProvider)
        .put(RecentViewModel.class, (Provider) recentViewModelProvider)
        .put(VlcPlayerViewModel.class, (Provider) vlcPlayerViewModelProvider)
        .put(DeepLinkViewModel.class, (Provider) deepLinkViewModelProvider)
        .put(UpdateViewModel.class, (Provider) updateViewModelProvider)
        .put(TimerViewModel.class, (Provider) TimerViewModel_Factory.create())
        .put(UpdateFavoriteMovieViewModel.class, (Provider) updateFavoriteMovieViewModelProvider)
        .put(UpdateFavoriteTvShowViewModel.class, (Provider) updateFavoriteTvShowViewModelProvider)
        .put(UpdateFavoriteLiveTvViewModel.class, (Provider) updateFavoriteLiveTvViewModelProvider)
        .put(UpdateFavoriteSportEventViewModel.class, (Provider) updateFavoriteSportEventViewModelProvider)
        .put(SaveHistoryMovieViewModel.class, (Provider) saveHistoryMovieViewModelProvider)
        .put(SaveHistoryTvShowEpisodeViewModel.class, (Provider) saveHistoryTvShowEpisodeViewModelProvider)
        .put(SaveHistorySportEventViewModel.class, (Provider) saveHistorySportEventViewModelProvider)
        .put(MediaMovieViewModel.class, (Provider) mediaMovieViewModelProvider)
        .put(MediaTvShowViewModel.class, (Provider) mediaTvShowViewModelProvider)
        .put(MediaLiveTvViewModel.class, (Provider) mediaLiveTvViewModelProvider)
        .put(MediaSportEventViewModel.class, (Provider) mediaSportEventViewModelProvider)
        .put(FavoriteTvShowEpisodeViewModel.class, (Provider) favoriteTvShowEpisodeViewModelProvider)
        .build();
  }

  /**
   * Creates a new factory per call; nothing caches it. The activity and fragment injectors each
   * call this once per injection.
   */
  private AppViewModelFactory appViewModelFactory() {
    return new AppViewModelFactory(mapOfClassOfAndProviderOfViewModel());
  }

  /**
   * SplashActivity and LoginActivity receive only the view-model factory, set through
   * AbsActivity's injector; no member specific to either class is injected.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    AbsActivity_MembersInjector.injectAppViewModelFactory(instance, appViewModelFactory());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    AbsActivity_MembersInjector.injectAppViewModelFactory(instance, appViewModelFactory());
    return instance;
  }

  /**
   * AbsFragment and the three fragment overloads below all receive only the view-model factory,
   * through AbsFragment's injector.
   */
  private AbsFragment injectAbsFragment(AbsFragment instance) {
    AbsFragment_MembersInjector.injectAppViewModelFactory(instance, appViewModelFactory());
    return instance;
  }

  private AbsVideoPlayerFragment injectAbsVideoPlayerFragment(AbsVideoPlayerFragment instance) {
    AbsFragment_MembersInjector.injectAppViewModelFactory(instance, appViewModelFactory());
    return instance;
  }

  private CastVideoPlayerFragment injectCastVideoPlayerFragment(CastVideoPlayerFragment instance) {
    AbsFragment_MembersInjector.injectAppViewModelFactory(instance, appViewModelFactory());
    return instance;
  }

  private HomeFragment injectHomeFragment(HomeFragment instance) {
    AbsFragment_MembersInjector.injectAppViewModelFactory(instance, appViewModelFactory());
    return instance;
  }

  /**
   * A new StartupDownloadManager is created for each call, but every one wraps the single memoized
   * Fetch.
   */
  private StartupDownloadManager startupDownloadManager() {
    return new StartupDownloadManager(getFetchProvider.get());
  }

  /**
   * Sets the notification manager through the base service's injector, then the settings, movie
   * and TV-show repositories and a new download manager. All members except the download manager
   * are shared instances.
   */
  private StartupDownloadService injectStartupDownloadService(StartupDownloadService instance) {
    AbsLifecycleService_MembersInjector.injectStartupNotificationManager(instance, startupNotificationManagerProvider.get());
    StartupDownloadService_MembersInjector.injectSettingsRepository(instance, settingsRepositoryProvider.get());
    StartupDownloadService_MembersInjector.injectMovieRepository(instance, movieRepositoryProvider.get());
    StartupDownloadService_MembersInjector.injectTvShowRepository(instance, tvShowRepositoryProvider.get());
    StartupDownloadService_MembersInjector.injectStartupDownloadManager(instance, startupDownloadManager());
    return instance;
  }

  /**
   * The player manager, history repository and notification manager are all memoized. Every player
   * service therefore shares one player, one history store and one notification manager.
   */
  private LiveTvExoPlayerService injectLiveTvExoPlayerService(LiveTvExoPlayerService instance) {
    ExoPlayerService_MembersInjector.injectPlayerManager(instance, playerManagerProvider.get());
    ExoPlayerService_MembersInjector.injectHistoryRepository(instance, historyRepositoryProvider.get());
    ExoPlayerService_MembersInjector.injectStartupNotificationManager(instance, startupNotificationManagerProvider.get());
    return instance;
  }

  /**
   * Same three members as the other player services, plus the shared TvShowRepository, which only
   * this service receives.
   */
  private TvShowExoPlayerService injectTvShowExoPlayerService(TvShowExoPlayerService instance) {
    ExoPlayerService_MembersInjector.injectPlayerManager(instance, playerManagerProvider.get());
    ExoPlayerService_MembersInjector.injectHistoryRepository(instance, historyRepositoryProvider.get());
    ExoPlayerService_MembersInjector.injectStartupNotificationManager(instance, startupNotificationManagerProvider.get());
    TvShowExoPlayerService_MembersInjector.injectTvShowRepository(instance, tvShowRepositoryProvider.get());
    return instance;
  }

  private MovieExoPlayerService injectMovieExoPlayerService(MovieExoPlayerService instance) {
    ExoPlayerService_MembersInjector.injectPlayerManager(instance, playerManagerProvider.get());
    ExoPlayerService_MembersInjector.injectHistoryRepository(instance, historyRepositoryProvider.get());
    ExoPlayerService_MembersInjector.injectStartupNotificationManager(instance, startupNotificationManagerProvider.get());
    return instance;
  }

  private SportEventExoPlayerService injectSportEventExoPlayerService(SportEventExoPlayerService instance) {
    ExoPlayerService_MembersInjector.injectPlayerManager(instance, playerManagerProvider.get());
    ExoPlayerService_MembersInjector.injectHistoryRepository(instance, historyRepositoryProvider.get());
    ExoPlayerService_MembersInjector.injectStartupNotificationManager(instance, startupNotificationManagerProvider.get());
    return instance;
  }

  /**
   * Collects the modules for a new component. Only an AppModule must be supplied; the database and
   * media-player modules are optional.
   */
  public static final class Builder {
    private AppModule appModule;

    private DataBaseModule dataBaseModule;

    private MediaPlayerModule mediaPlayerModule;

    private Builder() {
    }

    /**
     * Fails if appModule was never set, and otherwise fills in default modules. Each call creates
     * a separate component whose memoized providers build their own database, clients and player,
     * even when module instances are reused.
     */
    public AppComponent build() {
      // Throws IllegalStateException when no AppModule was given, since the Context, Application
      // and Fetch bindings all come from it.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // A default DataBaseModule is created when none was supplied; the media-player module gets
      // the same treatment below.
      if (dataBaseModule == null) {
        this.dataBaseModule = new DataBaseModule();
      }
      if (mediaPlayerModule == null) {
        this.mediaPlayerModule = new MediaPlayerModule();
      }
      return new DaggerAppComponent(appModule, dataBaseModule, mediaPlayerModule);
    }

    /**
     * Rejects null immediately with a NullPointerException, so build() only sees a null AppModule
     * if this setter was never called.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Only null-checks its argument and returns the builder; the CoreModule passed in is not
     * stored, and build() never reads one.
     */
    @Deprecated
    public Builder coreModule(CoreModule coreModule) {
      Preconditions.checkNotNull(coreModule);
      return this;
    }

    /**
     * Replaces the default DataBaseModule that build() would otherwise create; null is rejected
     * here.
     */
    public Builder dataBaseModule(DataBaseModule dataBaseModule) {
      this.dataBaseModule = Preconditions.checkNotNull(dataBaseModule);
      return this;
    }

    /**
     * Only null-checks its argument. The WebServiceModule bindings above are reached through
     * factories whose create() takes no module instance, so the value passed here is not stored.
     */
    @Deprecated
    public Builder webServiceModule(WebServiceModule webServiceModule) {
      Preconditions.checkNotNull(webServiceModule);
      return this;
    }

    /**
     * Replaces the default MediaPlayerModule; every player-related factory above receives
     * whichever instance ends up set here.
     */
    public Builder mediaPlayerModule(MediaPlayerModule mediaPlayerModule) {
      this.mediaPlayerModule = Preconditions.checkNotNull(mediaPlayerModule);
      return this;
    }
  }
}
