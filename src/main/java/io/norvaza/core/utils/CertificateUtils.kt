package io.norvaza.core.utils

import io.norvaza.core.certificate.CustomSSLSocketFactory
import javax.net.ssl.HttpsURLConnection

object CertificateUtils {
    /**
     * Makes HttpsURLConnection check server certificates with the app's trust manager.
     */
    fun initSSL(sslSocketFactory: CustomSSLSocketFactory) {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory)
    }
}
