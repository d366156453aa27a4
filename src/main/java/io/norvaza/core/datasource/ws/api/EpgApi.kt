package io.norvaza.core.datasource.ws.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The guide answers with a link to its data (channels with programmes), fetched by SideLinkApi.
 */
interface EpgApi {

    @GET("api/epg/category/{id}")
    fun getCategoryLink(@Path("id") categoryId: String, @Query("token") token: String): Observable<String>

    @GET("api/epg/channel/{id}")
    fun getLiveTvLink(@Path("id") id: String, @Query("token") token: String): Observable<String>

    @GET("api/epg/favorites")
    fun getFavoritesLink(@Query("token") token: String): Observable<String>
}
