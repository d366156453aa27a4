package io.norvaza.core.datasource.utils

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.GzipSource
import okio.buffer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Guides come as gzipped files (application/gzip or a ".gz" name), not as gzip-encoded
 * responses, so OkHttp leaves them packed: they are unpacked here for the XML converter.
 */
@Singleton
class HttpGZipInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body ?: return response
        val type = body.contentType()
        val gzipped = type?.subtype?.contains("gzip") == true || response.request.url.encodedPath.endsWith(".gz")
        if (!response.isSuccessful || !gzipped) return response
        return response.newBuilder()
            .removeHeader("Content-Length")
            .body(GzipSource(body.source()).buffer().asResponseBody(null, -1))
            .build()
    }
}
