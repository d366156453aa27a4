package io.norvaza.core.datasource.utils

import io.norvaza.core.di.module.WebServiceModule
import okhttp3.Interceptor
import okhttp3.Response
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends the service calls to the service host saved at login (WebServiceModule.host), whatever
 * host the Retrofit base URL names.
 */
@Singleton
class HttpUrlInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder().host(WebServiceModule.host).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
