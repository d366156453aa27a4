package io.norvaza.core.datasource.ws.api

import io.reactivex.Completable
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface HistoryApi {

    /** Saves a playback position in ms; a kind is "movies", "episodes" or "sports". */
    @POST("api/history/{kind}/{id}")
    fun savePosition(@Path("kind") kind: String, @Path("id") id: String, @Query("position") position: Long,
                     @Query("token") token: String): Completable
}
