/*
 * Builds every HTTP client and Retrofit API from shared pieces: one logger, one call adapter, one
 * Gson and one base URL, with the clients told apart by @Named qualifiers. The main and redirect
 * clients both set each request's host to host before sending; the redirect client also writes
 * host back after a successful call, so a login through it moves every later main call. host and
 * gson are static, so interceptors and SharedPreferenceUtil reach them without injection.
 */
package io.norvaza.core.di.module

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import dagger.Module
import dagger.Provides
import io.norvaza.core.certificate.CustomSSLSocketFactory
import io.norvaza.core.datasource.utils.HttpGZipInterceptor
import io.norvaza.core.datasource.utils.HttpRedirectInterceptor
import io.norvaza.core.datasource.utils.HttpUrlInterceptor
import io.norvaza.core.datasource.ws.api.EpgApi
import io.norvaza.core.datasource.ws.api.FavoriteApi
import io.norvaza.core.datasource.ws.api.HistoryApi
import io.norvaza.core.datasource.ws.api.InfoApi
import io.norvaza.core.datasource.ws.api.PlainApi
import io.norvaza.core.datasource.ws.api.PlayApi
import io.norvaza.core.datasource.ws.api.RecentApi
import io.norvaza.core.datasource.ws.api.SearchApi
import io.norvaza.core.datasource.ws.api.SideLinkApi
import io.norvaza.core.datasource.ws.api.SubtitlesApi
import io.norvaza.core.datasource.ws.api.UserApi
import io.norvaza.core.datasource.ws.api.XmlApi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import timber.log.Timber
import java.security.KeyStore
import java.util.Date
import javax.inject.Named
import javax.inject.Singleton

/**
 * The HTTP clients and APIs. Main: the service API on the saved service host, with the app's
 * trust (CustomSSLSocketFactory). Redirect: the same, following a login's redirect to another
 * host. Plain: whole-URL text. Zipped: gzipped XMLTV guides. Side: guide data at links the service
 * gives.
 */
@Module
object WebServiceModule {

    /**
     * The starting value of host, kept until a successful redirect call saves another, and the
     * host of BASE_URL.
     */
    const val DEFAULT_HOST = "iptv.example"
    private const val BASE_URL = "https://$DEFAULT_HOST/"

    /**
     * Dagger matches qualifiers by their string, so each of these values must stay distinct.
     */
    private const val PLAIN = "plain"
    private const val XML = "xml"
    private const val MAIN = "main"
    /**
     * The only public qualifier, so injection sites outside this object can ask for the redirect
     * bindings.
     */
    const val REDIRECT = "redirect"
    private const val SIDE = "side"

    /** The service host the main and redirect clients call, saved at login. */
    @JvmStatic
    @Volatile
    var host: String = DEFAULT_HOST

    /** Dates travel as ms since the epoch, in the service's JSON as in stored entities. */
    @JvmStatic
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, _, _ -> JsonPrimitive(date.time) })
        .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> Date(json.asLong) })
        .create()

    /**
     * The platform's CA store where there is one; else an empty store, which leaves the decision to
     * the default trust (on a JVM, javax.net.ssl.trustStore).
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideKeyStore(context: Context): KeyStore = try {
        KeyStore.getInstance("AndroidCAStore").apply { load(null) }
    } catch (e: Exception) {
        KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }
    }

    /**
     * Sends OkHttp's log lines to Timber under the tag "OkHttp" at debug level.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providePrettyPrintLogger(): HttpLoggingInterceptor.Logger =
        HttpLoggingInterceptor.Logger { message -> Timber.tag("OkHttp").d(message) }

    /**
     * BASIC logs one line for each request and each response, without headers or bodies.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideLoggingInterceptor(logger: HttpLoggingInterceptor.Logger): HttpLoggingInterceptor =
        HttpLoggingInterceptor(logger).apply { level = HttpLoggingInterceptor.Level.BASIC }

    /**
     * Logging only: default trust and no host rewrite, so it reaches whatever full URL PlainApi is
     * given.
     */
    @JvmStatic
    @Provides
    @Singleton
    @Named(PLAIN)
    fun providePlainOkHttpClient(logging: HttpLoggingInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(logging).build()

    /**
     * Only the plain Retrofit registers it, so raw String bodies come from PlainApi.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideScalarsConverterFactory(): ScalarsConverterFactory = ScalarsConverterFactory.create()

    /**
     * Shared by all Retrofits here; each call runs when subscribed, on the subscribing thread.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideRxJava2CallAdapterFactory(): RxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create()

    @JvmStatic
    @Provides
    @Singleton
    @Named(PLAIN)
    fun providePlainApi(@Named(PLAIN) client: OkHttpClient, converter: ScalarsConverterFactory,
                        callAdapter: RxJava2CallAdapterFactory): Retrofit = retrofit(client, converter, callAdapter)

    @JvmStatic
    @Provides
    @Singleton
    fun providePlainResponseApi(@Named(PLAIN) retrofit: Retrofit): PlainApi = retrofit.create(PlainApi::class.java)

    /**
     * Carries only the gzip interceptor: no logging, default trust and no host rewrite.
     */
    @JvmStatic
    @Provides
    @Singleton
    @Named(XML)
    fun provideXmlOkHttpClient(gzip: HttpGZipInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(gzip).build()

    /**
     * Non-strict parsing skips XML elements and attributes that Programme does not map instead of
     * failing.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    @Provides
    @Singleton
    fun provideXmlConverterFactory(): SimpleXmlConverterFactory = SimpleXmlConverterFactory.createNonStrict()

    @JvmStatic
    @Provides
    @Singleton
    @Named(XML)
    fun provideZippedApi(@Named(XML) client: OkHttpClient, converter: SimpleXmlConverterFactory,
                         callAdapter: RxJava2CallAdapterFactory): Retrofit = retrofit(client, converter, callAdapter)

    @JvmStatic
    @Provides
    @Singleton
    fun provideXmlResponseApi(@Named(XML) retrofit: Retrofit): XmlApi = retrofit.create(XmlApi::class.java)

    /**
     * Interceptors run in the order added, so the host is set before the logger prints the
     * request; the custom socket factory and its trustManager apply to this client only.
     */
    @JvmStatic
    @Provides
    @Singleton
    @Named(MAIN)
    fun provideOkHttpClient(socketFactory: CustomSSLSocketFactory, logging: HttpLoggingInterceptor,
                            urlInterceptor: HttpUrlInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, socketFactory.trustManager)
            .addInterceptor(urlInterceptor)
            .addInterceptor(logging)
            .build()

    /**
     * Uses the shared gson, so dates are read and written as ms.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideGsonConverterFactory(): GsonConverterFactory = GsonConverterFactory.create(gson)

    @JvmStatic
    @Provides
    @Singleton
    @Named(MAIN)
    fun provideApi(@Named(MAIN) client: OkHttpClient, converter: GsonConverterFactory,
                   callAdapter: RxJava2CallAdapterFactory): Retrofit = retrofit(client, converter, callAdapter)

    @JvmStatic
    @Provides
    @Singleton
    fun provideUserApi(@Named(MAIN) retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    /**
     * Application interceptors see the reply only after OkHttp has followed redirects, so a login
     * sent to one host that ends on another saves the final host as host.
     */
    @JvmStatic
    @Provides
    @Singleton
    @Named(REDIRECT)
    fun provideRedirectOkHttpClient(socketFactory: CustomSSLSocketFactory, logging: HttpLoggingInterceptor,
                                    urlInterceptor: HttpUrlInterceptor,
                                    redirectInterceptor: HttpRedirectInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, socketFactory.trustManager)
            .addInterceptor(urlInterceptor)
            .addInterceptor(redirectInterceptor)
            .addInterceptor(logging)
            .build()

    @JvmStatic
    @Provides
    @Singleton
    @Named(REDIRECT)
    fun provideRedirectApi(@Named(REDIRECT) client: OkHttpClient, converter: GsonConverterFactory,
                           callAdapter: RxJava2CallAdapterFactory): Retrofit = retrofit(client, converter, callAdapter)

    /**
     * The unqualified UserApi from provideUserApi goes through the main client and leaves host
     * unchanged.
     */
    @JvmStatic
    @Provides
    @Singleton
    @Named(REDIRECT)
    fun provideRedirectUserApi(@Named(REDIRECT) retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    /**
     * These APIs share the main Retrofit, so each call goes to host as it stands when the request
     * is sent.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideInfoApi(@Named(MAIN) retrofit: Retrofit): InfoApi = retrofit.create(InfoApi::class.java)

    @JvmStatic
    @Provides
    @Singleton
    fun provideSearchApi(@Named(MAIN) retrofit: Retrofit): SearchApi = retrofit.create(SearchApi::class.java)

    @JvmStatic
    @Provides
    @Singleton
    fun providePlayApi(@Named(MAIN) retrofit: Retrofit): PlayApi = retrofit.create(PlayApi::class.java)

    @JvmStatic
    @Provides
    @Singleton
    fun provideSubtitlesApi(@Named(MAIN) retrofit: Retrofit): SubtitlesApi = retrofit.create(SubtitlesApi::class.java)

    @JvmStatic
    @Provides
    @Singleton
    fun provideEpgApi(@Named(MAIN) retrofit: Retrofit): EpgApi = retrofit.create(EpgApi::class.java)

    @JvmStatic
    @Provides
    @Singleton
    fun provideFavoriteApi(@Named(MAIN) retrofit: Retrofit): FavoriteApi = retrofit.create(FavoriteApi::class.java)

    @JvmStatic
    @Provides
    @Singleton
    fun provideRecentApi(@Named(MAIN) retrofit: Retrofit): RecentApi = retrofit.create(RecentApi::class.java)

    @JvmStatic
    @Provides
    @Singleton
    fun provideHistoryApi(@Named(MAIN) retrofit: Retrofit): HistoryApi = retrofit.create(HistoryApi::class.java)

    /**
     * Logging only, with no host rewrite, since guide links may point to any host.
     */
    @JvmStatic
    @Provides
    @Singleton
    @Named(SIDE)
    fun provideSideOkHttpClient(logging: HttpLoggingInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(logging).build()

    @JvmStatic
    @Provides
    @Singleton
    @Named(SIDE)
    fun provideSideApi(@Named(SIDE) client: OkHttpClient, converter: GsonConverterFactory,
                       callAdapter: RxJava2CallAdapterFactory): Retrofit = retrofit(client, converter, callAdapter)

    @JvmStatic
    @Provides
    @Singleton
    fun provideSideLinkApi(@Named(SIDE) retrofit: Retrofit): SideLinkApi = retrofit.create(SideLinkApi::class.java)

    /**
     * Each Retrofit gets one converter, so the caller's choice alone decides how bodies are read.
     */
    private fun retrofit(client: OkHttpClient, converter: retrofit2.Converter.Factory,
                         callAdapter: RxJava2CallAdapterFactory): Retrofit =
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(converter)
            .addCallAdapterFactory(callAdapter)
            .build()
}
