/*
 * Wraps the SSLSocketFactory of a TLS SSLContext built with the given trust manager. Each
 * createSocket overload forwards to that factory and passes its socket through enableTls12; the
 * cipher-suite queries go straight through unchanged.
 */
package pers.dpal.common.net

import java.net.InetAddress
import java.net.Socket
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Socket factory whose sockets have TLS 1.2 enabled, which older Android versions leave off.
 */
class Tls12SocketFactory(trustManager: X509TrustManager) : SSLSocketFactory() {

    /**
     * With null key managers no client certificate is offered, and server certificates are checked
     * by the trust manager that was passed in.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply {
        init(null, arrayOf(trustManager), SecureRandom())
    }.socketFactory

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean) =
        enableTls12(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String?, port: Int) = enableTls12(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int) =
        enableTls12(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int) = enableTls12(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int) =
        enableTls12(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTls12(socket: Socket): Socket {
        // Replaces the enabled list with TLSv1.2 alone, which also turns off 1.0, 1.1 and 1.3; a
        // socket that is not an SSLSocket is returned unchanged.
        if (socket is SSLSocket) socket.enabledProtocols = arrayOf("TLSv1.2")
        return socket
    }
}
