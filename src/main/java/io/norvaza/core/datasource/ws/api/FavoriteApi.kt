/*
 * Declares the favourites calls of the main Retrofit client. add and remove put a section and an
 * item id in the path and only report completion, while each list call fetches one page of one
 * section; every call sends the session token as a query value.
 */
package io.norvaza.core.datasource.ws.api

import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.data.enumes.SortOrders
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The account's favourites; a section is "movies", "tvshows", "sports" or "livetv". */
interface FavoriteApi {

    /**
     * For example add("movies", "42", t) posts to api/favorites/movies/42?token=t, and a non-2xx
     * reply ends the Completable with an error.
     */
    @POST("api/favorites/{section}/{id}")
    fun add(@Path("section") section: String, @Path("id") id: String, @Query("token") token: String): Completable

    @DELETE("api/favorites/{section}/{id}")
    fun remove(@Path("section") section: String, @Path("id") id: String, @Query("token") token: String): Completable

    /**
     * order is sent as the SortOrders value's toString(), because the Gson converter adds no
     * string conversion of its own; offset and limit go as plain numbers.
     */
    @GET("api/favorites/movies")
    fun getMovies(@Query("order") order: SortOrders, @Query("offset") offset: Int, @Query("limit") limit: Int,
                  @Query("token") token: String): Observable<List<Movie>>

    @GET("api/favorites/tvshows")
    fun getTvShows(@Query("order") order: SortOrders, @Query("offset") offset: Int, @Query("limit") limit: Int,
                   @Query("token") token: String): Observable<List<TvShow>>

    @GET("api/favorites/sports")
    fun getSportEvents(@Query("order") order: SortOrders, @Query("offset") offset: Int, @Query("limit") limit: Int,
                       @Query("token") token: String): Observable<List<SportEvent>>

    /**
     * Parsed by Gson into LiveTv entities, as the other lists are into their own types.
     */
    @GET("api/favorites/livetv")
    fun getLiveTvs(@Query("order") order: SortOrders, @Query("offset") offset: Int, @Query("limit") limit: Int,
                   @Query("token") token: String): Observable<List<LiveTv>>

    /** The episodes of the favourite shows, newest first. */
    @GET("api/favorites/episodes")
    fun getEpisodes(@Query("offset") offset: Int, @Query("limit") limit: Int,
                    @Query("token") token: String): Observable<List<TvShow.Episode>>
}
