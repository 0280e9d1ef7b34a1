package pers.dpal.common.net

import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The platform's default trust manager: checks the server's certificate chain against the
 * system's trusted certificate authorities.
 */
class TrustManager : X509TrustManager by (TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first())
