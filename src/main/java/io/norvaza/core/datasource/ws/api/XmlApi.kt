package io.norvaza.core.datasource.ws.api

import io.norvaza.data.model.player.programme.Programme
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

/** An XMLTV guide (gzipped; HttpGZipInterceptor unpacks it). */
interface XmlApi {

    @GET
    fun getEpg(@Url url: String): Observable<Programme>
}
