package io.norvaza.core.datasource.ws.helper

import io.reactivex.Observable

/** One request of a ServerLoader. */
interface ApiHelper<R> {
    fun request(): Observable<R>
}
