package io.norvaza.core.datasource.ws.helper

import io.norvaza.core.datasource.ws.api.PlainApi
import io.reactivex.Observable

/** The text at a whole URL. */
class PlainApiHelper(private val plainApi: PlainApi, private val url: String) : ApiHelper<String> {
    override fun request(): Observable<String> = plainApi.get(url)
}
