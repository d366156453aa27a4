package io.norvaza.core.datasource.ws.api

import io.norvaza.data.entity.LiveTv
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

/** Guide data at a link that EpgApi gave, wherever it is hosted. */
interface SideLinkApi {

    @GET
    fun getLiveTvs(@Url url: String): Observable<List<LiveTv>>
}
