// Stand-in for the scene side of the app's cloud server: the paths of SceneApiService for scenes (localScene/*,
// show/scene/deal), automations (automate/*) and geofences (geofencing), in the BaseResponse form of CloudStandIn, which
// hands these paths here, plus the SCENE and AUTOMATE forms of command/cmdDeal. It keeps scenes, automations and
// geofences per home in memory. A scene's or automation's loads (SCENE_LOAD / AUTOMATE_LOAD: a jz_core frame and a delay
// in seconds) are stored as the gateway would store them; SCENE_TRIGGER replays a scene's loads after their delays
// through DeviceCloud's frame handling, which switches the devices and reports their states over MQTT. A remote
// automation (automate/remote) is run by the server itself: the frames of the actions it holds go the same way.
package com.torbenix.host.cloud

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Geofencing
import com.torbenix.service_scene.db.entity.Scene
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SceneCloud internal constructor(private val cloud: CloudStandIn) {

    /** One stored load of a scene or automation on a gateway: its frame and delay. */
    class Load(val orderNumber: Int, val cmd: String, val delaySeconds: Long)

    val scenes = CopyOnWriteArrayList<Scene>()
    val autoScenes = CopyOnWriteArrayList<AutoScene>()
    val geofences = CopyOnWriteArrayList<Geofencing>()
    /** Loads per "gatewayMac/SCENE/number" or "gatewayMac/AUTOMATE/number". */
    val loads = ConcurrentHashMap<String, MutableList<Load>>()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "scene-cloud").apply { isDaemon = true } }

    internal fun route(c: CloudStandIn.Call, me: CloudStandIn.User): CloudStandIn.Answer? = with(cloud) {
        when (c.path) {
            "localScene/list" -> ok(scenes.filter { it.homeId == c.p("homeId") && visible(me, c.p("homeId")) != null })
            "localScene/add" -> {
                val scene = gson.fromJson(c.body, Scene::class.java)
                visible(me, scene.homeId ?: "") ?: return fail("家庭不存在")
                scene.id = UUID.randomUUID().toString()
                scene.code = (scenes.filter { it.homeId == scene.homeId }.maxOfOrNull { it.code } ?: 0) + 1
                scene.createTime = System.currentTimeMillis()
                scenes += scene
                ok(scene, "添加成功")
            }
            "localScene/modify" -> {
                val scene = gson.fromJson(c.body, Scene::class.java)
                if (!scenes.removeIf { it.id == scene.id && visible(me, it.homeId ?: "") != null }) return fail("场景不存在")
                scenes += scene
                ok(scene, "修改成功")
            }
            "localScene/delete" -> ok(scenes.removeIf { it.id == c.p("id") && visible(me, it.homeId ?: "") != null }, "删除成功")
            "show/scene/deal" -> {
                val scene = scenes.firstOrNull { it.id == c.p("sceneId") } ?: return fail("场景不存在")
                scene.isShow = if (c.p("type") == "add") 1 else 0
                ok(scene)
            }
            "automate/list" -> ok(autoScenes.filter { it.homeId == c.p("homeId") && visible(me, c.p("homeId")) != null })
            "automate/add" -> {
                val auto = gson.fromJson(c.body, AutoScene::class.java)
                visible(me, auto.homeId ?: "") ?: return fail("家庭不存在")
                auto.uuid = UUID.randomUUID().toString()
                auto.code = (autoScenes.filter { it.homeId == auto.homeId }.maxOfOrNull { it.code } ?: 0) + 1
                autoScenes += auto
                ok(auto, "添加成功")
            }
            "automate/modify" -> {
                val auto = gson.fromJson(c.body, AutoScene::class.java)
                if (!autoScenes.removeIf { it.uuid == auto.uuid && visible(me, it.homeId ?: "") != null }) return fail("自动化不存在")
                autoScenes += auto
                ok(auto, "修改成功")
            }
            "automate/delete" -> ok(autoScenes.removeIf { it.uuid == c.p("id") && visible(me, it.homeId ?: "") != null }, "删除成功")
            "command/cmdDeal" -> {
                val type = c.p("deviceType")
                if (type != "SCENE" && type != "AUTOMATE") return null
                val param = JsonParser.parseString(c.p("controlParam")).asJsonObject
                val gatewayMac = str(param, "gatewayMac")
                val gateway = deviceCloud.gateways.firstOrNull { it.zigbeeMac == gatewayMac && visible(me, it.homeId ?: "") != null }
                    ?: return fail("网关不存在")
                val actions = param.getAsJsonObject("actions")
                val number = str(actions, if (type == "SCENE") "sceneNumber" else "automateNumber")
                val key = "$gatewayMac/$type/$number"
                when (str(param, "controlType")) {
                    "SCENE_CONFIGURE", "AUTOMATE_CONFIGURE" -> loads[key] = CopyOnWriteArrayList()
                    "SCENE_LOAD", "AUTOMATE_LOAD" -> loads.getOrPut(key) { CopyOnWriteArrayList() }.apply {
                        val order = str(actions, "orderNumber").toIntOrNull() ?: (size + 1)
                        removeIf { it.orderNumber == order }
                        add(Load(order, str(actions, "loadCmd"), str(actions, "timeExpand").toLongOrNull() ?: 0))
                    }
                    "SCENE_TRIGGER" -> loads[key].orEmpty().sortedBy { it.orderNumber }.forEach { load ->
                        timer.schedule({ deviceCloud.frameSwitch(gateway, load.cmd) }, load.delaySeconds, TimeUnit.SECONDS)
                    }
                    else -> return fail("参数错误")
                }
                ok(msg = "指令已下发")
            }
            "geofencing" -> geofencing(c, me)
            else -> {
                // automate/remote/{uuid}: a remote automation's actions are kept on the server only, and run from there
                val uuid = Regex("automate/remote/([^/]+)").matchEntire(c.path)?.groupValues?.get(1) ?: return null
                val auto = autoScenes.firstOrNull { it.uuid == uuid && visible(me, it.homeId ?: "") != null } ?: return fail("自动化不存在")
                runActions(auto)
                ok(true, "执行成功")
            }
        }
    }

    /** Each action of [auto] (and its child actions) goes to its gateway's frame handling after its delay. */
    private fun runActions(auto: AutoScene) {
        val actions = runCatching { JsonParser.parseString(auto.executeDeviceState ?: "").asJsonArray }.getOrNull() ?: return
        actions.map { it.asJsonObject }.flatMap { listOf(it) + (it.get("childExecuteDevices")?.takeIf { c -> c.isJsonArray }?.asJsonArray?.map { c -> c.asJsonObject } ?: emptyList()) }
            .forEach { action ->
                val mac = str(action.get("controlParam")?.takeIf { it.isJsonObject }?.asJsonObject, "gatewayMac").ifEmpty { auto.gatewayMac ?: "" }
                val gateway = cloud.deviceCloud.gateways.firstOrNull { it.zigbeeMac == mac && it.homeId == auto.homeId } ?: return@forEach
                val cmd = str(action, "cmd").takeIf { it.isNotEmpty() } ?: return@forEach
                val delay = (str(action, "deleyTimeMinute").toLongOrNull() ?: 0) * 60 + (str(action, "deleyTimeSecond").toLongOrNull() ?: 0)
                timer.schedule({ cloud.deviceCloud.frameSwitch(gateway, cmd) }, delay, TimeUnit.SECONDS)
            }
    }

    private fun CloudStandIn.geofencing(c: CloudStandIn.Call, me: CloudStandIn.User): CloudStandIn.Answer {
        fun homeOf(gatewayId: String?) = deviceCloud.gateways.firstOrNull { it.id == gatewayId }?.homeId ?: ""
        val body = if (c.body.isBlank()) null else JsonParser.parseString(c.body).asJsonArray
        return when (c.method) {
            "GET" -> ok(geofences.filter { it.gatewayId == c.p("gatewayId") && visible(me, homeOf(it.gatewayId)) != null })
            "POST" -> {
                val made = body!!.map { it.asJsonObject }.map { o ->
                    val gatewayId = str(o, "gatewayId")
                    visible(me, homeOf(gatewayId)) ?: return fail("网关不存在")
                    geofence(o, UUID.randomUUID().toString(), null, homeOf(gatewayId))
                }
                geofences += made
                ok(made, "添加成功")
            }
            "PUT" -> {
                // a modify and an enable change send the same list; fields left out keep their values
                val changed = body!!.map { it.asJsonObject }.map { o ->
                    val old = geofences.firstOrNull { it.id == str(o, "id") && visible(me, homeOf(it.gatewayId)) != null }
                        ?: return fail("围栏不存在")
                    geofence(o, old.id, old, old.homeId ?: "").also { new -> geofences.removeIf { it.id == old.id }; geofences += new }
                }
                ok(changed, "修改成功")
            }
            "DELETE" -> {
                val ids = body!!.map { it.asString }.toSet()
                ok(geofences.removeIf { it.id in ids && visible(me, homeOf(it.gatewayId)) != null }, "删除成功")
            }
            else -> fail("参数错误")
        }
    }

    private fun CloudStandIn.geofence(o: JsonObject, id: String, old: Geofencing?, homeId: String): Geofencing {
        fun s(k: String, was: String?) = o.get(k)?.takeIf { !it.isJsonNull }?.asString ?: was
        val sceneId = s("sceneId", old?.sceneId)
        val scene = scenes.firstOrNull { it.id == sceneId }
        return Geofencing(id, old?.createTime ?: System.currentTimeMillis(), s("distance", null)?.toDouble() ?: old?.distance,
            s("enable", null)?.toBoolean() ?: old?.enable ?: true, s("gatewayId", old?.gatewayId), homeId, s("name", old?.name),
            sceneId, scene?.imgUrl, scene?.name, s("time", old?.time), s("type", old?.type))
    }

    private fun str(o: JsonObject?, key: String) = o?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
}
