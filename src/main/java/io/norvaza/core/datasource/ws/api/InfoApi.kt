/*
 * Declares the browse calls on the main Retrofit client, each parsed by Gson into the data
 * entities: the categories of a section, a page of one category's items, and a single item by id.
 * Every call sends the session token as a query value.
 */
package io.norvaza.core.datasource.ws.api

import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Categories, the items of a category by offset and limit, and an item by id. A section is
 * "movies", "tvshows", "sports" or "livetv".
 */
interface InfoApi {

    /**
     * The one call here whose section is a path value: "livetv" gives
     * api/livetv/categories?token=t.
     */
    @GET("api/{section}/categories")
    fun getCategories(@Path("section") section: String, @Query("token") token: String): Observable<List<Category>>

    /**
     * Offset and limit go as query values, e.g. getMovies("7", 40, 20, t) requests
     * api/movies/categories/7?offset=40&limit=20&token=t.
     */
    @GET("api/movies/categories/{id}")
    fun getMovies(@Path("id") categoryId: String, @Query("offset") offset: Int, @Query("limit") limit: Int,
                  @Query("token") token: String): Observable<List<Movie>>

    @GET("api/tvshows/categories/{id}")
    fun getTvShows(@Path("id") categoryId: String, @Query("offset") offset: Int, @Query("limit") limit: Int,
                   @Query("token") token: String): Observable<List<TvShow>>

    @GET("api/sports/categories/{id}")
    fun getSportEvents(@Path("id") categoryId: String, @Query("offset") offset: Int, @Query("limit") limit: Int,
                       @Query("token") token: String): Observable<List<SportEvent>>

    @GET("api/livetv/categories/{id}")
    fun getLiveTvs(@Path("id") categoryId: String, @Query("offset") offset: Int, @Query("limit") limit: Int,
                   @Query("token") token: String): Observable<List<LiveTv>>

    /**
     * One item instead of a list; like every call here, a non-2xx reply ends the Observable with
     * an HttpException rather than emitting a value.
     */
    @GET("api/movies/{id}")
    fun getMovie(@Path("id") id: String, @Query("token") token: String): Observable<Movie>

    @GET("api/tvshows/{id}")
    fun getTvShow(@Path("id") id: String, @Query("token") token: String): Observable<TvShow>

    @GET("api/sports/{id}")
    fun getSportEvent(@Path("id") id: String, @Query("token") token: String): Observable<SportEvent>

    @GET("api/livetv/{id}")
    fun getLiveTv(@Path("id") id: String, @Query("token") token: String): Observable<LiveTv>
}
