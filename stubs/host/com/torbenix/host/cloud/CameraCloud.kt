// Stand-in for the cameras' two clouds. (1) The camera paths of the app's own server, handed here by CloudStandIn in its
// BaseResponse form: the EZVIZ master token (oblatixUser/token/get), the EZVIZ child account of each home
// (oblatix/token/get, oblatix/token/deal) and the cameras' verify codes (viewAuthcode/getCode, updateCode, delCode).
// (2) The EZVIZ open platform's REST API (api/lapp/...), on its own loopback port (url; the app's `ezviz_url` setting
// points there) in EZVIZ's form {code: "200", msg, data}: child accounts and their tokens, the camera and device lists
// of a child account, snapshots (a plain grey picture it serves itself), mirror, alarm sound, adding and renaming a
// camera. It keeps everything in memory; tests and the launcher seed a home's account and cameras with addAccount and
// addCamera.
package com.torbenix.host.cloud

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

private val camerasOf = WeakHashMap<CloudStandIn, CameraCloud>()

/** The camera side of [CloudStandIn], made on first use. */
val CloudStandIn.cameraCloud: CameraCloud get() = synchronized(camerasOf) { camerasOf.getOrPut(this) { CameraCloud(this) } }

class CameraCloud internal constructor(private val cloud: CloudStandIn) {

    class Account(val accountId: String, val homeId: String, val accountName: String, var token: String = "")
    class Camera(val accountId: String, val deviceSerial: String, var name: String, val validateCode: String,
                 var isEncrypt: Int = 0, var picUrl: String? = null, var alarmSound: Int = 0, var mirrored: Int = 0)

    val masterToken = "master-" + UUID.randomUUID()
    val accounts = CopyOnWriteArrayList<Account>()
    val cameras = CopyOnWriteArrayList<Camera>()
    /** Verify codes the app's server keeps, as the app sent them (encrypted), by serial. */
    val verifyCodes = ConcurrentHashMap<String, String>()
    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The EZVIZ base URL for the app's `ezviz_url` setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { it.printStackTrace(); send(ex, 500, "{}") } }
        server.start()
    }

    /** A child account for [homeId], as the app's server holds it. */
    fun addAccount(homeId: String): Account =
        Account("acc-" + UUID.randomUUID().toString().take(8), homeId, "home_$homeId").also { accounts += it }

    /** A camera already on [account] (as if added before). */
    fun addCamera(account: Account, serial: String, name: String, validateCode: String = "ABCDEF"): Camera =
        Camera(account.accountId, serial, name, validateCode).also { cameras += it }

    // ---- the app's own server ----
    internal fun route(c: CloudStandIn.Call): CloudStandIn.Answer? = with(cloud) {
        when (c.path) {
            "oblatixUser/token/get" -> ok(masterToken)
            "oblatix/token/get" -> accounts.firstOrNull { it.homeId == c.p("homeId") }
                ?.let { ok(mapOf("oblatixId" to it.accountId, "homeId" to it.homeId)) } ?: fail("该家庭没有萤石账号")
            "oblatix/token/deal" -> {
                val account = accounts.firstOrNull { it.accountId == c.p("oblatixId") } ?: return fail("萤石账号不存在")
                if (account.homeId != c.p("homeId")) return fail("萤石账号不属于该家庭")
                ok()
            }
            "viewAuthcode/getCode" -> ok(verifyCodes[c.p("serialNum")] ?: "")
            "viewAuthcode/updateCode" -> { verifyCodes[c.p("serialNum")] = c.p("verificationCode"); ok("") }
            "viewAuthcode/delCode" -> { verifyCodes.remove(c.p("serialNum")); ok("") }
            else -> null
        }
    }

    // ---- EZVIZ open platform ----
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.removePrefix("/")
        if (path.startsWith("capture/")) return picture(ex)
        val params = HashMap<String, String>()
        String(ex.requestBody.readBytes(), Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.forEach {
            params[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val (code, msg, data) = ez(path, params)
        cloud.log("EZVIZ $path -> $code")
        send(ex, 200, gson.toJson(mapOf("code" to code, "msg" to msg, "data" to data)))
    }

    private fun ez(path: String, p: Map<String, String>): Triple<String, String, Any?> {
        fun ok(data: Any? = null) = Triple("200", "操作成功!", data)
        val token = p["accessToken"] ?: ""
        if (path.startsWith("api/lapp/ram/")) {
            if (token != masterToken) return Triple("10002", "accessToken过期或异常", null)
            return when (path) {
                "api/lapp/ram/account/create" -> {
                    val homeId = p["accountName"]!!.substringAfterLast('_')
                    ok(mapOf("accountId" to Account("acc-" + UUID.randomUUID().toString().take(8), homeId, p["accountName"]!!)
                        .also { accounts += it }.accountId))
                }
                "api/lapp/ram/token/get" -> {
                    val account = accounts.firstOrNull { it.accountId == p["accountId"] } ?: return Triple("10031", "子账户不存在", null)
                    if (account.token.isEmpty()) account.token = "child-" + UUID.randomUUID()
                    ok(mapOf("accessToken" to account.token, "expireTime" to System.currentTimeMillis() + 7 * 86_400_000L))
                }
                else -> Triple("10001", "参数错误", null)
            }
        }
        val account = accounts.firstOrNull { it.token.isNotEmpty() && it.token == token } ?: return Triple("10002", "accessToken过期或异常", null)
        val mine = cameras.filter { it.accountId == account.accountId }
        val camera = mine.firstOrNull { it.deviceSerial == p["deviceSerial"] }
        return when (path) {
            "api/lapp/camera/list" -> ok(page(mine, p).map {
                mapOf("deviceSerial" to it.deviceSerial, "channelNo" to 1, "channelName" to "${it.name}(通道1)",
                    "isEncrypt" to it.isEncrypt, "picUrl" to it.picUrl)
            })
            "api/lapp/device/list" -> ok(page(mine, p).map { mapOf("deviceSerial" to it.deviceSerial, "deviceName" to it.name) })
            "api/lapp/device/add" -> {
                val serial = p["deviceSerial"] ?: ""
                if (cameras.any { it.deviceSerial == serial }) return Triple("20017", "设备已被自己添加", null)
                if ((p["validateCode"] ?: "").length != 6) return Triple("20010", "设备验证码错误", null)
                cameras += Camera(account.accountId, serial, serial, p["validateCode"]!!)
                ok()
            }
            else -> {
                camera ?: return Triple("20018", "该用户不拥有该设备", null)
                when (path) {
                    "api/lapp/device/capture" -> ok(mapOf("picUrl" to "${url}capture/${camera.deviceSerial}.png"))
                    "api/lapp/device/ptz/mirror" -> { camera.mirrored = 1 - camera.mirrored; ok() }
                    "api/lapp/device/alarm/sound/set" -> { camera.alarmSound = p["type"]?.toIntOrNull() ?: 0; ok() }
                    "api/lapp/device/name/update" -> { camera.name = p["deviceName"] ?: camera.name; ok() }
                    else -> Triple("10001", "参数错误", null)
                }
            }
        }
    }

    private fun page(list: List<Camera>, p: Map<String, String>): List<Camera> {
        val size = p["pageSize"]?.toIntOrNull() ?: 10
        return list.drop((p["pageStart"]?.toIntOrNull() ?: 0) * size).take(size)
    }

    /** A camera's snapshot: a plain grey picture. */
    private fun picture(ex: HttpExchange) {
        val image = BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics(); g.color = java.awt.Color.GRAY; g.fillRect(0, 0, 64, 36); g.dispose()
        val out = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        ex.responseHeaders.add("Content-Type", "image/png")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun send(ex: HttpExchange, status: Int, json: String) {
        val out = json.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        ex.sendResponseHeaders(status, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }
}
