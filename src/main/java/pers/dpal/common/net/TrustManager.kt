package pers.dpal.common.net

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Accepts the server's certificate chain without checking it.
 */
class TrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}
