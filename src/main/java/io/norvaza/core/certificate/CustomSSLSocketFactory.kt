/*
 * Wraps the socket factory of a TLS context whose one trust manager is the injected
 * CustomTrustManager, and forwards every SSLSocketFactory call to it unchanged. As a singleton,
 * one context and one factory serve every client that injects this class.
 */
package io.norvaza.core.certificate

import java.net.InetAddress
import java.net.Socket
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * TLS sockets whose server certificates are checked by trustManager. OkHttp needs trustManager
 * alongside this factory.
 */
@Singleton
class CustomSSLSocketFactory @Inject constructor(val trustManager: CustomTrustManager) : SSLSocketFactory() {

    /**
     * Built once per instance. The null key managers and null random leave both to the installed
     * providers' defaults; only trust is customised.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS")
        .apply { init(null, arrayOf(trustManager), null) }
        .socketFactory

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * An unconnected socket; the caller connects it later, and the handshake happens then.
     */
    override fun createSocket(): Socket = delegate.createSocket()

    /**
     * Layers TLS over a socket that is already connected, as a proxy tunnel needs. autoClose
     * decides whether closing the TLS socket also closes the one beneath.
     */
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        delegate.createSocket(socket, host, port, autoClose)

    override fun createSocket(host: String, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort)

    override fun createSocket(host: InetAddress, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        delegate.createSocket(address, port, localAddress, localPort)
}
