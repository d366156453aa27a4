package io.norvaza.core.datasource.ws.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

/** A whole URL's text: a playlist, the version file. */
interface PlainApi {

    @GET
    fun get(@Url url: String): Observable<String>
}
