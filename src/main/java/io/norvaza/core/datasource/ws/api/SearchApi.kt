package io.norvaza.core.datasource.ws.api

import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Search by keyword, and the items of a list of ids (search results restored). The keyword comes
 * coded for a path by the search screen ('%' as "%2525", '/' as "%252F"), so it is sent as it is.
 */
interface SearchApi {

    @GET("api/movies/search/{keyword}")
    fun searchMovies(@Path("keyword", encoded = true) keyword: String, @Query("token") token: String): Observable<List<Movie>>

    @GET("api/tvshows/search/{keyword}")
    fun searchTvShows(@Path("keyword", encoded = true) keyword: String, @Query("token") token: String): Observable<List<TvShow>>

    @GET("api/sports/search/{keyword}")
    fun searchSportEvents(@Path("keyword", encoded = true) keyword: String, @Query("token") token: String): Observable<List<SportEvent>>

    @GET("api/livetv/search/{keyword}")
    fun searchLiveTvs(@Path("keyword", encoded = true) keyword: String, @Query("token") token: String): Observable<List<LiveTv>>

    /** ids comma-separated. */
    @GET("api/movies")
    fun getMovies(@Query("ids") ids: String, @Query("token") token: String): Observable<List<Movie>>

    @GET("api/tvshows")
    fun getTvShows(@Query("ids") ids: String, @Query("token") token: String): Observable<List<TvShow>>

    @GET("api/sports")
    fun getSportEvents(@Query("ids") ids: String, @Query("token") token: String): Observable<List<SportEvent>>

    @GET("api/livetv")
    fun getLiveTvs(@Query("ids") ids: String, @Query("token") token: String): Observable<List<LiveTv>>
}
