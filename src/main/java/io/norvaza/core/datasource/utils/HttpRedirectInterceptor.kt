package io.norvaza.core.datasource.utils

import io.norvaza.core.di.module.WebServiceModule
import okhttp3.Interceptor
import okhttp3.Response
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A redirect login may end on another host than the one the link names: OkHttp follows the
 * redirect, and the host it ended on becomes WebServiceModule.host, the service host of later
 * calls.
 */
@Singleton
class HttpRedirectInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) WebServiceModule.host = response.request.url.host
        return response
    }
}
