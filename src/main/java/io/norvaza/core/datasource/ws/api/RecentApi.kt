package io.norvaza.core.datasource.ws.api

import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** What the account watched, last first: titles with a saved position, channels added to it. */
interface RecentApi {

    @GET("api/recent/movies")
    fun getMovies(@Query("token") token: String): Observable<List<Movie>>

    @GET("api/recent/tvshows")
    fun getTvShows(@Query("token") token: String): Observable<List<TvShow>>

    @GET("api/recent/sports")
    fun getSportEvents(@Query("token") token: String): Observable<List<SportEvent>>

    @GET("api/recent/livetv")
    fun getLiveTvs(@Query("token") token: String): Observable<List<LiveTv>>

    @POST("api/recent/livetv/{id}")
    fun addLiveTv(@Path("id") id: String, @Query("token") token: String): Completable

    /** Forgets the recent channels and every saved position. */
    @DELETE("api/recent")
    fun clear(@Query("token") token: String): Completable
}
