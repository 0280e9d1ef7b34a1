/*
 * Tests easyRequest and the Retrofit client against a MockWebServer. answer queues one reply,
 * points the base_url preference at the server and only then builds a PingClient, so the client is
 * made with that URL. The cases are a success reply unwrapping dataObject, msgCode 33333 clearing
 * the stored session and starting the login screen, an HTTPS server with a self-made certificate
 * failing before any request, and an unreachable address surfacing as HttpLocalException with a
 * fixed text. After each test the server is shut down and ARouter is reset.
 */
package pers.dpal.common.extension

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.net.RetrofitClient
import pers.dpal.common.net.exception.HttpLocalException
import pers.dpal.common.util.SPUtil
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class EasyRequestTest {

    interface PingApi {
        @GET("api/ping")
        suspend fun ping(): BaseResponse<String>
    }

    /** Built the way the modules' clients are: the base_url setting plus their path. */
    class PingClient : RetrofitClient() {
        /**
         * The base host is read once, when the client is built, which is why answer sets the
         * preference before constructing a PingClient.
         */
        val api: PingApi = getRetrofitBuilder().baseUrl(getBaseHost()).build().create(PingApi::class.java)
    }

    private val server = MockWebServer()

    @After
    fun reset() {
        server.shutdown()
        ARouter.getInstance().destroy()
    }

    private fun answer(body: String): PingApi {
        server.enqueue(MockResponse().setBody(body))
        // server.url("/") ends in a slash, as Retrofit requires for a base URL, so the relative
        // path api/ping becomes /api/ping, as checked below.
        SPUtil.putString(SPUtil.BASE_URL, server.url("/").toString())
        return PingClient().api
    }

    @Test
    fun successGivesTheDataObject() = runBlocking {
        val api = answer("""{"success":true,"msg":"ok","msgCode":"00000","dataObject":"pong"}""")
        assertEquals("pong", easyRequest { api.ping() }.dataObject)
        // takeRequest returns the first request the server recorded, so this checks the path that
        // was actually sent.
        assertEquals("/api/ping", server.takeRequest().path)
    }

    @Test
    fun expiredSessionClearsItAndOpensLogin() {
        SPUtil.putString("user_token", "t1")
        SPUtil.putString("user_account", "13800000000")
        SPUtil.putString("user_id", "u1")
        val api = answer("""{"success":false,"msg":"expired","msgCode":"33333"}""")
        // runBlocking rethrows the failure from easyRequest, and runCatching outside it turns that
        // failure into a value the asserts can check.
        val error = runCatching { runBlocking { easyRequest { api.ping() } } }.exceptionOrNull()
        assertEquals("登录过期，请重新登录", (error as HttpLocalException).message)
        // All three session keys read back as empty strings once the session is cleared.
        assertEquals(listOf("", "", ""), listOf("user_token", "user_account", "user_id").map { SPUtil.getString(it) })
        // Idling the main looper runs whatever was posted to it, so the started login screen is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The route /user/login opens the login screen.
        assertEquals("com.torbenix.module_user.ui.login.LoginActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    /** A server whose certificate no trusted authority signed gets no request. */
    @Test
    fun anUntrustedServerIsRefused() {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(server.hostName).build()
        // The server presents a certificate it made itself, which the client's trust roots do not
        // include.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        val api = answer("""{"success":true,"msg":"ok","msgCode":"00000","dataObject":"pong"}""")
        val error = runCatching { runBlocking { api.ping() } }.exceptionOrNull()
        assertTrue(error.toString(), error is SSLHandshakeException)
        // A count of zero shows the TLS handshake failed before the server read any HTTP request.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun failedCallGivesTheErrorText() {
        // Nothing is expected to listen on port 1 of loopback, so the connection itself fails.
        SPUtil.putString(SPUtil.BASE_URL, "http://127.0.0.1:1/")
        try {
            runBlocking { easyRequest { PingClient().api.ping() } }
            // Reached only if the call returned normally, which fails the test.
            fail()
        } catch (e: HttpLocalException) {
            assertEquals("网络请求发生错误！", e.message)
        }
    }
}
