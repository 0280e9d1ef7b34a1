// Stand-in for the voice-panel side of the app's cloud server (DeviceApiService's /api/sol/voice/* paths), handed these
// paths by CloudStandIn: what a voice panel (od 0FAA8A11) is bound to, kept in memory per panel. "Virtual devices" bind
// the panel's curtain, dimming-lamp, smart-lamp and AC phrases to a device or group (voiceId, endDeviceId, virtualType,
// virtualName); "voice scenes" bind one of the panel's scene phrases (voiceSceneNumber) to a scene (endSceneId).
package com.torbenix.host.cloud

import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class VoiceCloud internal constructor(private val cloud: CloudStandIn) {

    class Virtual(val id: String, var voiceId: String, var endDeviceId: String, var virtualType: String,
                  var virtualName: String, val createTime: Long = System.currentTimeMillis())

    class Scene(val id: String, var voiceId: String, var endSceneId: String, var voiceSceneNumber: String,
                val createTime: Long = System.currentTimeMillis())

    val virtuals = CopyOnWriteArrayList<Virtual>()
    val scenes = CopyOnWriteArrayList<Scene>()

    internal fun route(c: CloudStandIn.Call): CloudStandIn.Answer? = with(cloud) {
        if (!c.path.startsWith("sol/voice/")) return null
        val body = if (c.body.startsWith("{")) JsonParser.parseString(c.body).asJsonObject else null
        fun b(key: String) = body?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        fun name(endId: String) = deviceCloud.device(endId)?.name ?: ""
        when (c.path) {
            "sol/voice/virtual/device" -> ok(virtuals.filter { it.voiceId == c.p("voiceId") })
            "sol/voice/add/virtual" -> {
                virtuals += Virtual(UUID.randomUUID().toString(), b("voiceId"), b("endDeviceId"), b("virtualType"), name(b("endDeviceId")))
                ok(msg = "绑定成功")
            }
            "sol/voice/put/virtual" -> {
                val v = virtuals.firstOrNull { it.id == b("id") } ?: return fail("绑定不存在")
                v.endDeviceId = b("endDeviceId"); v.virtualType = b("virtualType"); v.virtualName = name(v.endDeviceId)
                ok(msg = "修改成功")
            }
            "sol/voice/del/virtual" -> if (virtuals.removeIf { it.id == c.p("id") }) ok(msg = "解绑成功") else fail("绑定不存在")
            "sol/voice/scene" -> ok(scenes.filter { it.voiceId == c.p("voiceId") }.map {
                mapOf("id" to it.id, "voiceId" to it.voiceId, "endSceneId" to it.endSceneId, "createTime" to it.createTime,
                    "voiceSceneNumber" to it.voiceSceneNumber, "voiceCommandName" to phrases[it.voiceSceneNumber])
            })
            "sol/voice/add/scene" -> {
                scenes += Scene(UUID.randomUUID().toString(), b("voiceId"), b("endSceneId"), b("voiceSceneNumber"))
                ok(msg = "添加成功")
            }
            "sol/voice/put/scene" -> {
                val s = scenes.firstOrNull { it.id == b("id") } ?: return fail("场景不存在")
                s.endSceneId = b("endSceneId"); s.voiceSceneNumber = b("voiceSceneNumber")
                ok(msg = "修改成功")
            }
            "sol/voice/del/scene" -> if (scenes.removeIf { it.id == c.p("id") }) ok(msg = "删除成功") else fail("场景不存在")
            "sol/voice/del/all" -> {
                virtuals.removeIf { it.voiceId == c.p("voiceId") }; scenes.removeIf { it.voiceId == c.p("voiceId") }
                ok(msg = "已重置")
            }
            else -> null
        }
    }

    /** The phrases the panel's firmware knows for each scene code. */
    private val phrases = mapOf(
        "0A01" to "打开灯", "0A02" to "关闭灯", "0A03" to "我走了", "1A01" to "明亮场景|明亮模式", "1A02" to "温馨场景|温馨模式",
        "1A03" to "柔光场景|柔光模式", "1A04" to "全关场景|全关模式", "1A05" to "用餐场景|用餐模式",
        "1A06" to "观影场景|观影模式|我要看电视", "1A07" to "睡眠场景|睡眠模式|我要睡觉了", "1A08" to "晨起场景|晨起模式|我要起床了",
        "1A09" to "阅读场景|阅读模式|我要看书了|我要学习了", "1A0A" to "起夜场景|起夜模式", "1A0B" to "会客场景|会客模式",
        "1A0C" to "卓悦场景|卓悦模式", "1A0D" to "演示场景|演示模式", "1A0E" to "会议场景|会议模式",
    )
}
