// Stand-in for the group side of the app's cloud server: the group paths of SceneApiService (group/list, add, update,
// del/group, device/set, del/one/device, personality/set, quick/del, delay/time and the group control forms), in the
// BaseResponse form of CloudStandIn, which hands these paths here. It keeps groups per home in memory with their member
// relations and presets. A group control switches every member lamp through DeviceCloud, which reports each new state
// over the MQTT broker as the gateway does; a delay-off is remembered (group/delay/time), answered on the broker with the
// gateway's group reply (mode 81 set, 82 cancelled) and switches the lamps off when it runs out. A lamp joining groups
// (device/set/group) or leaving one (del/one/device) or all of them (device/clear/all/group) is confirmed by the
// gateway's reply too (mode 07, mode 04, mode 06).
package com.torbenix.host.cloud

import com.google.gson.JsonParser
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.schedule

class GroupCloud internal constructor(private val cloud: CloudStandIn) {

    val groups = CopyOnWriteArrayList<Group>()
    /** groupId to (time set, delay in seconds) of its running delay-off. */
    private val delays = ConcurrentHashMap<String, Pair<Long, Long>>()
    private val timer = Timer("group-delay", true)

    /** The group with its member relations and presets as group/list carries them. */
    fun group(id: String) = groups.firstOrNull { it.id == id }

    internal fun members(group: Group) = group.groupDeviceRelation.mapNotNull { cloud.deviceCloud.device(it.deviceId) }

    internal fun route(c: CloudStandIn.Call, me: CloudStandIn.User): CloudStandIn.Answer? = with(cloud) {
        fun mine(id: String) = groups.firstOrNull { it.id == id && visible(me, it.homeId ?: "") != null }
        when (c.path) {
            "group/list" -> {
                visible(me, c.p("homeId")) ?: return fail("家庭不存在")
                ok(groups.filter { it.homeId == c.p("homeId") })
            }
            "group/add" -> {
                visible(me, c.p("homeId")) ?: return fail("家庭不存在")
                if (c.p("name").isBlank()) return fail("名称不能为空")
                val group = Group(UUID.randomUUID().toString(), System.currentTimeMillis(), c.p("homeId"), c.p("name"),
                    c.p("type"), code = (groups.count { it.homeId == c.p("homeId") } + 1).toString())
                groups += group
                ok(group, "添加成功")
            }
            "group/update" -> {
                val group = mine(c.p("id")) ?: return fail("群组不存在")
                c.p("name").takeIf { it.isNotBlank() }?.let { group.name = it }
                c.p("action").takeIf { it.isNotEmpty() }?.let { group.action = it }
                ok(group, "修改成功")
            }
            "group/del/group" -> ok(groups.removeIf { it.id == c.p("groupId") && mine(it.id) != null }, "删除成功")
            "group/device/set" -> {
                val group = mine(c.p("groupId")) ?: return fail("群组不存在")
                val device = deviceCloud.device(c.p("deviceId"))?.takeIf { it.homeId == group.homeId } ?: return fail("设备不存在")
                if (group.groupDeviceRelation.none { it.deviceId == device.id }) {
                    group.groupDeviceRelation = group.groupDeviceRelation + GroupDeviceRelationBean(UUID.randomUUID().toString(),
                        System.currentTimeMillis(), group.id, device.id, "1")
                    group.deviceCount = group.groupDeviceRelation.size
                }
                ok(true, "绑定成功")
            }
            // form: deviceId, groupList (a JSON array of group ids): the device joins each group, the gateway confirms (mode 07)
            "device/set/group" -> {
                val device = deviceCloud.device(c.p("deviceId"))?.takeIf { visible(me, it.homeId ?: "") != null } ?: return fail("设备不存在")
                JsonParser.parseString(c.p("groupList")).asJsonArray.mapNotNull { mine(it.asString) }.forEach { group ->
                    if (group.groupDeviceRelation.none { it.deviceId == device.id }) {
                        group.groupDeviceRelation = group.groupDeviceRelation + GroupDeviceRelationBean(UUID.randomUUID().toString(),
                            System.currentTimeMillis(), group.id, device.id, "1")
                        group.deviceCount = group.groupDeviceRelation.size
                    }
                }
                reply(device.homeId ?: "", mapOf("type" to "group/device/update", "mode" to "07", "code" to "00"))
                ok(true, "设置成功")
            }
            "group/del/one/device" -> {
                val group = groups.firstOrNull { g -> g.groupDeviceRelation.any { it.id == c.p("relationId") } && mine(g.id) != null }
                    ?: return fail("关联不存在")
                group.groupDeviceRelation = group.groupDeviceRelation.filter { it.id != c.p("relationId") }
                group.deviceCount = group.groupDeviceRelation.size
                reply(group.homeId ?: "", mapOf("type" to "group/one/delete", "mode" to "04", "code" to "00", "relationId" to c.p("relationId")))
                ok(true, "解绑成功")
            }
            "group/personality/set" -> {
                val group = mine(c.p("groupId")) ?: return fail("群组不存在")
                val quick = group.groupQuickRelation.firstOrNull { it.id == c.p("id") }
                    ?: GroupQuickRelationBean(UUID.randomUUID().toString(), groupId = group.id, createTime = System.currentTimeMillis())
                        .also { group.groupQuickRelation = group.groupQuickRelation + it }
                quick.name = c.p("name"); quick.brightness = c.p("brightness").toIntOrNull() ?: 0
                quick.colorTemperature = c.p("colorTemperature").toIntOrNull() ?: 0
                c.p("duration").toIntOrNull()?.let { quick.duration = it }
                group.quickCount = group.groupQuickRelation.size
                ok(quick, "设置成功")
            }
            "group/quick/del" -> {
                val group = groups.firstOrNull { g -> g.groupQuickRelation.any { it.id == c.p("id") } && mine(g.id) != null }
                    ?: return fail("不存在")
                group.groupQuickRelation = group.groupQuickRelation.filter { it.id != c.p("id") }
                group.quickCount = group.groupQuickRelation.size
                ok(true, "删除成功")
            }
            "group/delay/time" -> {
                // the running delay-off's end and the server's time, in ms (none: no data)
                val (set, delay) = delays[c.p("groupId")] ?: return ok(null)
                ok(mapOf("nowTime" to System.currentTimeMillis(), "delayTime" to set + delay * 1000))
            }
            // form: groupId, mode (a control type) and brightness/colorTemperature/delayTime, or mode and modeIndex (gear)
            "group/group/control" -> {
                val group = mine(c.p("groupId")) ?: return fail("群组不存在")
                control(group, c.p("mode"), c.p("delayTime").toLongOrNull() ?: 0)
                ok(true, "指令已下发")
            }
            "device/clear/all/group" -> {
                val device = cloud.deviceCloud.device(c.p("deviceId"))?.takeIf { visible(me, it.homeId ?: "") != null } ?: return fail("设备不存在")
                groups.filter { g -> g.groupDeviceRelation.any { it.deviceId == device.id } }.forEach { group ->
                    group.groupDeviceRelation = group.groupDeviceRelation.filter { it.deviceId != device.id }
                    group.deviceCount = group.groupDeviceRelation.size
                }
                reply(device.homeId ?: "", mapOf("type" to "group/clear/all", "mode" to "06", "code" to "00"))
                ok(msg = "解绑成功")
            }
            "group/group/control/new" -> {
                val json = JsonParser.parseString(c.body).asJsonObject
                val group = mine(json.get("groupId")?.asString ?: "") ?: return fail("群组不存在")
                val param = json.getAsJsonObject("controlParam")
                control(group, param?.get("controlType")?.asString ?: "", param?.getAsJsonObject("actions")?.get("delayTime")?.asLong ?: 0)
                ok(msg = "指令已下发")
            }
            else -> {
                // group/{groupId}/control: a colour-lamp group's colour, brightness or mode turns its lamps on
                val id = Regex("group/([^/]+)/control").matchEntire(c.path)?.groupValues?.get(1) ?: return null
                val group = mine(id) ?: return fail("群组不存在")
                control(group, "TurnOnRequest", 0)
                ok(msg = "指令已下发")
            }
        }
    }

    /** Applies a control type to the members: on, off, pause, a dimming/gear step (on), or a delay-off. */
    private fun control(group: Group, mode: String, delay: Long) {
        if (mode == "CancelDelayRequest") { delays.remove(group.id); reply(group, "82"); return }
        val state = when (mode) { "TurnOffRequest" -> "02"; "PauseRequest" -> "04"; else -> "01" }
        if (delay > 0 && state == "02") {
            val set = System.currentTimeMillis()
            delays[group.id] = set to delay
            timer.schedule(delay * 1000) { if (delays[group.id]?.first == set) { delays.remove(group.id); switch(group, state) } }
            reply(group, "81")
            return
        }
        switch(group, state)
    }

    /** The gateway's reply to a group operation (mode 81 delay set, 82 delay cancelled) on its MAC as topic. */
    private fun reply(group: Group, mode: String) = reply(group.homeId ?: "", mapOf("type" to "group/delay", "mode" to mode, "code" to "00"))

    private fun reply(homeId: String, msg: Map<String, String>) {
        val gateway = cloud.deviceCloud.gatewaysOf(homeId).firstOrNull()?.zigbeeMac ?: return
        cloud.deviceCloud.publish(gateway, cloud.gson.toJson(msg))
    }

    private fun switch(group: Group, state: String) = members(group).forEach { cloud.deviceCloud.switchTo(it, state) }
}
