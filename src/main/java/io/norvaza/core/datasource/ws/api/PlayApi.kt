package io.norvaza.core.datasource.ws.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Where an item plays: an object with the entity fields mediaUrl and mediaType, which the
 * repositories copy onto the item.
 */
interface PlayApi {

    @GET("api/movies/{id}/play")
    fun getMovieMedia(@Path("id") id: String, @Query("token") token: String): Observable<JsonObject>

    @GET("api/episodes/{id}/play")
    fun getEpisodeMedia(@Path("id") id: String, @Query("token") token: String): Observable<JsonObject>

    @GET("api/sports/{id}/play")
    fun getSportEventMedia(@Path("id") id: String, @Query("token") token: String): Observable<JsonObject>

    @GET("api/livetv/{id}/play")
    fun getLiveTvMedia(@Path("id") id: String, @Query("token") token: String): Observable<JsonObject>
}
