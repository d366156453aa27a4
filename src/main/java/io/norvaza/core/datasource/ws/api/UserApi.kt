/*
 * Declares login and the account fetch; the token read from the login reply's header fills the
 * token parameter of getUser and of the other service calls.
 */
package io.norvaza.core.datasource.ws.api

import io.norvaza.data.entity.User
import io.norvaza.data.model.authentication.Request
import io.norvaza.data.model.authentication.Response
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {

    companion object {
        /** The login's reply header that carries the session token of later calls. */
        const val TOKEN_HEADER = "X-Token"
    }

    /**
     * Typed as the whole Response, so a non-2xx reply is emitted rather than thrown, and its
     * headers stay readable.
     */
    @POST("api/login")
    fun login(@Body request: Request): Observable<retrofit2.Response<Response>>

    @GET("api/user")
    fun getUser(@Query("token") token: String): Observable<User>
}
