/*
 * Fetches, through the main Retrofit client, the subtitle tracks of one movie or one episode by
 * its id, parsed by Gson into a list of Subtitles.
 */
package io.norvaza.core.datasource.ws.api

import io.norvaza.data.entity.Subtitles
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SubtitlesApi {

    @GET("api/movies/{id}/subtitles")
    fun getMovieSubtitles(@Path("id") id: String, @Query("token") token: String): Observable<List<Subtitles>>

    @GET("api/episodes/{id}/subtitles")
    fun getEpisodeSubtitles(@Path("id") id: String, @Query("token") token: String): Observable<List<Subtitles>>
}
