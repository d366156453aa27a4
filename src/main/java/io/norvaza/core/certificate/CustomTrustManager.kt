package io.norvaza.core.certificate

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.inject.Inject
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts a chain that the platform's default trust accepts, or else one anchored in the given key
 * store. Every chain is still checked; nothing is trusted blindly.
 */
class CustomTrustManager @Inject constructor(keyStore: KeyStore) : X509TrustManager {

    private val defaultTrustManager = trustManagerOf(null)

    // An empty store anchors nothing, and some providers refuse to build a trust manager from it.
    private val keyStoreTrustManager = if (keyStore.size() > 0) trustManagerOf(keyStore) else null

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        verify { manager -> manager.checkClientTrusted(chain, authType) }
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        verify { manager -> manager.checkServerTrusted(chain, authType) }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> =
        defaultTrustManager.acceptedIssuers + keyStoreTrustManager?.acceptedIssuers.orEmpty()

    private fun verify(check: (X509TrustManager) -> Unit) {
        try {
            check(defaultTrustManager)
        } catch (defaultError: CertificateException) {
            val manager = keyStoreTrustManager ?: throw defaultError
            try {
                check(manager)
            } catch (keyStoreError: CertificateException) {
                defaultError.addSuppressed(keyStoreError)
                throw defaultError
            }
        }
    }

    private fun trustManagerOf(keyStore: KeyStore?): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore) }
            .trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()
}
