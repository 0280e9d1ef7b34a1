// Stand-in for the app's cloud REST server (accounts, homes, rooms, sharing, messages): a plain HTTP server on loopback
// that answers the paths of UserApiService and HomeApiService in the app's BaseResponse form
// {success, msg, msgCode, dataObject}. It keeps what the app creates in memory, gives a new account its first home, checks a login against the user
// registered through it, and answers an SMS-code request with a code that it prints to its log (as a phone would receive
// it) and then accepts. Phone numbers the app sends AES-encoded (pers.dpal.common.util.AESUtils) are decoded here with the
// same key. A request without a known token on a path that needs one gets msgCode "33333", as the server's session expiry.
// Device paths (gateways, device lists, commands) go to DeviceCloud beside it; home/list carries each home's gateways.
package com.torbenix.host.cloud

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import pers.dpal.common.util.AESUtils
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Each request is handled in handle(): query parameters, plus the body when it is form-encoded,
 * are collected into a list per name, and the `token` header is matched to a User. Three kinds of
 * path skip the JSON envelope: oss/ stores or serves raw bytes, and oss_token and weather return
 * their own JSON. route() answers SMS, login, register, password reset and WeChat join without a
 * token. Every other path needs the user and is offered to the scene, device, gateway, voice,
 * linkage, group and camera routers in that order; the first non-null answer wins, and the home,
 * room, share and message paths here come last. All times come from an AtomicLong that increases
 * by one on each use.
 */
class CloudStandIn private constructor() {

    class User(val id: String, var account: String, var password: String, var token: String = "",
               var nickName: String? = null, var gender: String? = null, var imgUrl: String? = null,
               var openidWeiXin: String? = null, var openidQQ: String? = null, var sourceId: String? = null)

    class Home(val id: String, var name: String, var ownerId: String, var imgUrl: String?, val createTime: Long,
               var modifyTime: Long, var location: String? = null, var address: String? = null,
               var longitude: Double? = null, var latitude: Double? = null)

    class Room(val id: String, val homeId: String, var name: String, var imgUrl: String, val createTime: Long,
               var modifyTime: Long, var deviceCount: Int = 0, var sort: Int = 0)

    class Share(val id: String, val homeId: String, val userId: String)
    class WxUser(val id: String, val homeId: String, var nickName: String, var status: Int, val createTime: Long)
    class Message(val id: String, val userId: String, val messageType: Int, val content: String,
                  var hasRead: Int = 0, val createTime: Long = System.currentTimeMillis())

    val users = CopyOnWriteArrayList<User>()
    val homes = CopyOnWriteArrayList<Home>()
    val rooms = CopyOnWriteArrayList<Room>()
    val shares = CopyOnWriteArrayList<Share>()
    val wxUsers = CopyOnWriteArrayList<WxUser>()
    val messages = CopyOnWriteArrayList<Message>()
    val files = ConcurrentHashMap<String, ByteArray>()
    /** Gateways and devices of the homes, and the device paths. */
    val deviceCloud = DeviceCloud(this)
    /** Scenes, automations and geofences of the homes, and the scene paths. */
    val sceneCloud = SceneCloud(this)
    /** Gateway binding, timed tasks, room moves and the logs. */
    val gatewayCloud = GatewayCloud(this)
    /** What the voice panels are bound to (the sol/voice paths). */
    val voiceCloud = VoiceCloud(this)
    val linkageCloud = LinkageCloud(this)
    /** Lamp groups of the homes, and the group paths. */
    val groupCloud = GroupCloud(this)
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val wxTokens = ConcurrentHashMap<String, String>()
    private val clock = AtomicLong(System.currentTimeMillis())
    internal val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL the app's `base_url` preference takes. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The last SMS code sent to [phone] (what the phone shows). */
    fun smsCodeOf(phone: String): String? = smsCodes[phone]

    internal class Call(val method: String, val path: String, val params: Map<String, List<String>>, val body: String,
                       val user: User?) {
        fun p(name: String) = params[name]?.firstOrNull() ?: ""
        fun all(name: String) = params[name] ?: emptyList()
    }

    internal class Answer(val success: Boolean, val msg: String, val data: Any?, val msgCode: String)

    internal fun ok(data: Any? = null, msg: String = "操作成功") = Answer(true, msg, data, "00000")
    internal fun fail(msg: String, code: String = "10000") = Answer(false, msg, null, code)

    private fun now() = clock.incrementAndGet()

    init {
        server.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { it.printStackTrace(); send(ex, 500, "{}") } }
        server.start()
        log("cloud stand-in listening on $url")
    }

    internal fun log(text: String) = println("[cloud] $text")

    private fun handle(ex: HttpExchange) {
        val raw = ex.requestURI.rawPath
        val path = raw.removePrefix("/").removePrefix("api/")
        val params = LinkedHashMap<String, MutableList<String>>()
        fun parse(s: String?) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            params.getOrPut(k) { mutableListOf() }.add(URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
        parse(ex.requestURI.rawQuery)
        val bytes = ex.requestBody.readBytes()
        if (path.startsWith("oss/")) return oss(ex, path, bytes)
        val body = String(bytes, Charsets.UTF_8)
        if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) parse(body)
        val token = ex.requestHeaders.getFirst("token")
        val user = users.firstOrNull { token != null && it.token == token }
        val call = Call(ex.requestMethod, path, params, body, user)
        if (path == "ali/oss/oss_token") return send(ex, 200, gson.toJson(ossToken()))
        if (path == "amap/weather") return send(ex, 200, gson.toJson(WeatherCloud.weather(call.p("city"))))
        val answer = route(call)
        log("${ex.requestMethod} $raw -> ${if (answer.success) "ok" else answer.msg}")
        send(ex, 200, gson.toJson(mapOf("success" to answer.success, "msg" to answer.msg, "msgCode" to answer.msgCode,
            "dataObject" to answer.data)))
    }

    private fun send(ex: HttpExchange, status: Int, json: String) {
        val out = json.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        ex.sendResponseHeaders(status, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    /** Object storage for avatars: PUT stores the bytes, GET returns them. */
    private fun oss(ex: HttpExchange, path: String, bytes: ByteArray) {
        if (ex.requestMethod == "PUT") {
            files[path.removePrefix("oss/")] = bytes
            log("OSS stored $path (${bytes.size} bytes)")
            ex.sendResponseHeaders(200, -1)
        } else {
            val data = files[path.removePrefix("oss/")]
            if (data == null) ex.sendResponseHeaders(404, -1) else {
                ex.sendResponseHeaders(200, data.size.toLong()); ex.responseBody.use { it.write(data) }
            }
        }
        ex.close()
    }

    private fun ossToken() = mapOf("accessKeyId" to "standin", "accessKeySecret" to "standin",
        "securityToken" to UUID.randomUUID().toString(), "expiration" to "", "bucketName" to "app",
        "endpoint" to "${url}oss")

    /** A phone number as sent: AES-encoded or plain. */
    private fun phone(text: String) = runCatching { AESUtils.decrypt(text) }.getOrDefault(text)

    private fun checkCode(phone: String, code: String) = code.isNotEmpty() && smsCodes[phone] == code

    private fun route(c: Call): Answer {
        when (c.path) {
            "user/getSmsCode" -> {
                val phone = phone(c.p("phoneNumber"))
                if (!Regex("1\\d{10}").matches(phone)) return fail("手机号格式不正确")
                val code = (100000..999999).random().toString()
                smsCodes[phone] = code
                log("SMS to $phone: your verification code is $code")
                return ok(msg = "验证码已发送")
            }
            "user/ver/code" -> return if (checkCode(phone(c.p("phoneNumber")), c.p("code"))) ok() else fail("验证码错误")
            "user/register" -> {
                val account = phone(c.p("account"))
                if (users.any { it.account == account }) return fail("该账号已注册")
                if (!checkCode(account, c.p("code"))) return fail("验证码错误")
                if (c.p("password").length < 6) return fail("密码至少6位")
                val user = User(UUID.randomUUID().toString(), account, c.p("password"), nickName = account)
                bindOpenId(user, c.p("openId"), c.p("type"))
                users += user
                // the server gives every new account its first home (the app has no other way to make one)
                now().let { homes += Home(UUID.randomUUID().toString(), "我的家", user.id, "home_01", it, it) }
                smsCodes.remove(account)
                return ok(session(user, c.p("sourceId")), "注册成功")
            }
            "user/login" -> {
                val account = c.p("account")
                val user = if (account.isEmpty() && c.p("openId").isNotEmpty()) {
                    users.firstOrNull { it.openidWeiXin == c.p("openId") || it.openidQQ == c.p("openId") }
                        ?: return fail("该第三方账号未绑定", "00600")
                } else {
                    users.firstOrNull { it.account == phone(account) && it.password == c.p("password") }
                        ?: return fail("账号或密码错误")
                }
                bindOpenId(user, c.p("openId"), c.p("type"))
                return ok(session(user, c.p("sourceId")), "登录成功")
            }
            "user/resetPassword" -> {
                val user = users.firstOrNull { it.account == phone(c.p("account")) } ?: return fail("账号不存在")
                if (!checkCode(user.account, c.p("code"))) return fail("验证码错误")
                if (c.p("password").length < 6) return fail("密码至少6位")
                user.password = c.p("password"); user.token = ""
                smsCodes.remove(user.account)
                return ok(msg = "密码已重置")
            }
        }
        if (c.path.startsWith("qrcode/wx/join")) return wxJoin(c)
        val me = c.user ?: return fail("登录过期，请重新登录", "33333")
        sceneCloud.route(c, me)?.let { return it }
        deviceCloud.route(c, me)?.let { return it }
        gatewayCloud.route(c, me)?.let { return it }
        voiceCloud.route(c)?.let { return it }
        linkageCloud.route(c, me)?.let { return it }
        groupCloud.route(c, me)?.let { return it }
        cameraCloud.route(c)?.let { return it }
        return when (c.path) {
            "user/logout" -> { me.token = ""; ok(true, "已退出登录") }
            "user/modify" -> {
                if (c.p("appUserId") != me.id) return fail("无权修改")
                c.p("nickName").takeIf { it.isNotEmpty() }?.let { me.nickName = it }
                c.p("gender").takeIf { it.isNotEmpty() }?.let { me.gender = it }
                c.p("imgUrl").takeIf { it.isNotEmpty() }?.let { me.imgUrl = it }
                ok(userJson(me), "修改成功")
            }
            "user/bindThreadAccount" -> { bindOpenId(me, c.p("openId"), c.p("type")); ok(true) }
            "content/notice/dynamic" -> ok(emptyList<Any>())
            "content/notice/dynamic/read" -> ok()
            "message/user" -> {
                val type = c.p("messageType").toIntOrNull()
                val size = c.p("pageSize").toIntOrNull() ?: 20
                val page = (c.p("pageNum").toIntOrNull() ?: 1).coerceAtLeast(1)
                val list = messages.filter { it.userId == me.id && it.messageType == type }.sortedByDescending { it.createTime }
                ok(list.drop((page - 1) * size).take(size).map {
                    mapOf("id" to it.id, "messageType" to it.messageType, "content" to it.content,
                        "hasRead" to it.hasRead, "createTime" to it.createTime)
                })
            }
            "message/unReadSystemMessageCount" ->
                ok(messages.count { it.userId == me.id && it.messageType.toString() == c.p("messageType") && it.hasRead == 0 }.toString())
            "message/updateHasRead" -> {
                messages.filter { it.userId == me.id && it.messageType.toString() == c.p("messageType") }.forEach { it.hasRead = 1 }
                ok()
            }
            "message/remove/userLog" -> {
                messages.removeIf { it.userId == me.id && it.messageType.toString() == c.p("messageType") }
                ok(msg = "已删除")
            }
            "user/transferHome" -> {
                val home = owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                val target = users.firstOrNull { it.account == phone(c.p("transferAccount")) } ?: return fail("目标账号不存在")
                if (target.id == me.id) return fail("不能转移给自己")
                if (!checkCode(target.account, c.p("code"))) return fail("验证码错误")
                home.ownerId = target.id
                shares.removeIf { it.homeId == home.id && it.userId == target.id }
                notify(target, 6, "${me.account} 将家庭「${home.name}」转移给了您")
                ok(true, "转移成功")
            }
            "home/list" -> ok(homes.filter { it.ownerId == me.id || shares.any { s -> s.homeId == it.id && s.userId == me.id } }
                .map { homeJson(it, me) })
            "home/add" -> {
                val name = c.p("name").trim()
                if (name.isEmpty()) return fail("请设置家庭名称")
                val t = now()
                val home = Home(UUID.randomUUID().toString(), name, me.id, c.p("imgUrl"), t, t)
                homes += home
                ok(homeJson(home, me), "添加成功")
            }
            "home/modify" -> {
                val json = JsonParser.parseString(c.body).asJsonObject
                val home = owned(me, json.get("id")?.asString ?: "") ?: return fail("家庭不存在")
                fun s(k: String) = json.get(k)?.takeIf { !it.isJsonNull }
                s("name")?.asString?.takeIf { it.isNotBlank() }?.let { home.name = it }
                s("location")?.let { home.location = it.asString }
                s("address")?.let { home.address = it.asString }
                s("imgUrl")?.let { home.imgUrl = it.asString }
                s("longitude")?.let { home.longitude = it.asDouble }
                s("latitude")?.let { home.latitude = it.asDouble }
                home.modifyTime = now()
                ok(true, "修改成功")
            }
            "home/delete" -> {
                val home = owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                homes.remove(home); rooms.removeIf { it.homeId == home.id }; shares.removeIf { it.homeId == home.id }
                ok(true, "删除成功")
            }
            "home/share/list" -> {
                owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                ok(shares.filter { it.homeId == c.p("homeId") }.mapNotNull { s ->
                    users.firstOrNull { it.id == s.userId }?.let {
                        mapOf("id" to s.id, "account" to it.account, "name" to it.nickName, "homeId" to s.homeId)
                    }
                })
            }
            "home/share" -> {
                val home = owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                val target = users.firstOrNull { it.account == phone(c.p("targetAccount")) } ?: return fail("该账号未注册")
                if (target.id == me.id) return fail("不能分享给自己")
                if (!checkCode(target.account, c.p("code"))) return fail("验证码错误")
                if (shares.any { it.homeId == home.id && it.userId == target.id }) return fail("已分享给该账号")
                shares += Share(UUID.randomUUID().toString(), home.id, target.id)
                notify(target, 6, "${me.account} 向您分享了家庭「${home.name}」")
                ok(true, "分享成功")
            }
            "home/share/cancel" -> {
                val home = homes.firstOrNull { it.id == c.p("homeId") } ?: return fail("家庭不存在")
                val target = users.firstOrNull { it.account == phone(c.p("account")) } ?: return fail("账号不存在")
                val self = c.p("masterOrSelf") == "1"
                if (self && target.id != me.id || !self && home.ownerId != me.id) return fail("无权操作")
                if (!shares.removeIf { it.homeId == home.id && it.userId == target.id }) return fail("未分享给该账号")
                if (!self) notify(target, 6, "${me.account} 取消了家庭「${home.name}」的分享")
                ok(true, "已取消分享")
            }
            "home/share/name" -> {
                val wx = wxUsers.firstOrNull { it.id == c.p("id") && owned(me, it.homeId) != null }
                    ?: return fail("分享不存在")
                wx.nickName = c.p("name")
                ok(msg = "修改成功")
            }
            "qrcode/wx/token" -> {
                owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                val token = UUID.randomUUID().toString().replace("-", "")
                wxTokens[token] = c.p("homeId")
                ok(token)
            }
            "qrcode/wx/share/list" -> {
                owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                val size = c.p("pageSize").toIntOrNull() ?: 30
                val page = c.p("pageNo").toIntOrNull() ?: 0
                ok(wxUsers.filter { it.homeId == c.p("homeId") && it.status.toString() == c.p("status") }
                    .drop(page * size).take(size)
                    .map { mapOf("id" to it.id, "nickName" to it.nickName, "status" to it.status, "createTime" to it.createTime) })
            }
            "home/wxShare/status" -> {
                owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                val status = c.p("status").toIntOrNull() ?: return fail("参数错误")
                wxUsers.filter { it.homeId == c.p("homeId") && it.id in c.all("wxUserId") }.forEach { it.status = status }
                ok(msg = "设置成功")
            }
            "qrcode/wx/share/delete" -> {
                owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                val ids = gson.fromJson(c.p("wxUserIds"), Array<String>::class.java)?.toSet() ?: emptySet()
                wxUsers.removeIf { it.homeId == c.p("homeId") && it.id in ids }
                ok(msg = "删除成功")
            }
            "home/returnReport/distance" -> ok("")
            "room/list" -> {
                visible(me, c.p("homeId")) ?: return fail("家庭不存在")
                ok(rooms.filter { it.homeId == c.p("homeId") }.map { roomJson(it) })
            }
            "room/add" -> {
                owned(me, c.p("homeId")) ?: return fail("家庭不存在")
                val name = c.p("name").trim()
                if (name.isEmpty()) return fail("请输入房间名称")
                if (rooms.any { it.homeId == c.p("homeId") && it.name == name }) return fail("房间名称已存在")
                val t = now()
                val room = Room(UUID.randomUUID().toString(), c.p("homeId"), name, c.p("imgUrl"), t, t,
                    sort = rooms.count { it.homeId == c.p("homeId") } + 1)
                rooms += room
                ok(roomJson(room), "添加成功")
            }
            "room/delete" -> {
                val room = rooms.firstOrNull { it.id == c.p("roomId") && owned(me, it.homeId) != null } ?: return fail("房间不存在")
                rooms.remove(room)
                ok(true, "删除成功")
            }
            "room/modify" -> {
                val json = JsonParser.parseString(c.body).asJsonObject
                val room = rooms.firstOrNull { it.id == json.get("id")?.asString && owned(me, it.homeId) != null }
                    ?: return fail("房间不存在")
                json.get("name")?.asString?.takeIf { it.isNotBlank() }?.let { room.name = it }
                json.get("imgUrl")?.asString?.let { room.imgUrl = it }
                json.get("sort")?.asInt?.let { room.sort = it }
                room.modifyTime = now()
                ok(true, "修改成功")
            }
            else -> fail("no such path: ${c.path}", "40400")
        }
    }

    /** What the mini-program sends when a WeChat user scans a home's share code. */
    private fun wxJoin(c: Call): Answer {
        val homeId = wxTokens[c.p("token")] ?: return fail("二维码已失效")
        val user = WxUser(UUID.randomUUID().toString(), homeId, c.p("nickName"), 0, now())
        wxUsers += user
        return ok(user.id)
    }

    private fun bindOpenId(user: User, openId: String, type: String) {
        if (openId.isEmpty()) return
        if (type == "2") user.openidQQ = openId else if (type == "1") user.openidWeiXin = openId
    }

    private fun session(user: User, sourceId: String): Map<String, Any?> {
        user.token = UUID.randomUUID().toString().replace("-", "")
        user.sourceId = sourceId
        return userJson(user)
    }

    private fun notify(user: User, type: Int, content: String) {
        messages += Message(UUID.randomUUID().toString(), user.id, type, content, createTime = now())
    }

    private fun owned(me: User, homeId: String) = homes.firstOrNull { it.id == homeId && it.ownerId == me.id }
    internal fun visible(me: User, homeId: String) = homes.firstOrNull {
        it.id == homeId && (it.ownerId == me.id || shares.any { s -> s.homeId == homeId && s.userId == me.id })
    }

    private fun userJson(u: User) = mapOf("id" to u.id, "account" to u.account, "token" to u.token,
        "nickName" to u.nickName, "gender" to u.gender, "imgUrl" to u.imgUrl,
        "openidWeiXin" to u.openidWeiXin, "openidQQ" to u.openidQQ)

    private fun homeJson(h: Home, me: User) = mapOf("id" to h.id, "name" to h.name, "location" to h.location,
        "address" to h.address, "imgUrl" to h.imgUrl, "createTime" to h.createTime, "modifyTime" to h.modifyTime,
        "appUserHomeRelation" to if (h.ownerId == me.id) 0 else 1, "userId" to me.id,
        "roomCount" to rooms.count { it.homeId == h.id }, "deviceCount" to deviceCloud.deviceCount(h.id), "ezAccountId" to "", "ezAccountToken" to "",
        "longitude" to h.longitude, "latitude" to h.latitude, "gatewayList" to deviceCloud.gatewaysOf(h.id))

    private fun roomJson(r: Room) = mapOf("id" to r.id, "homeId" to r.homeId, "name" to r.name, "imgUrl" to r.imgUrl,
        "createTime" to r.createTime, "modifyTime" to r.modifyTime, "deviceCount" to r.deviceCount, "sort" to r.sort)

    companion object {
        @Volatile private var running: CloudStandIn? = null

        /** Starts the server once per process (the app's Retrofit clients keep the first base URL they see). */
        @JvmStatic
        @Synchronized
        fun start(): CloudStandIn = running ?: CloudStandIn().also { running = it }
    }
}
