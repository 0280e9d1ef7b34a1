// Stand-in for the device side of the app's cloud server: the paths of DeviceApiService that the device sync and control
// jobs call (device lists per gateway and home, IR devices and their buttons, the product catalogue, the four command
// forms, close-all, shortcuts, device renaming, a device's stored actions (action/modify), scene-panel button bindings), in the BaseResponse form of CloudStandIn, which hands these paths here.
// It keeps gateways and devices per home in memory (tests and the launcher seed them with addGateway/addDevice). A
// command changes the stored device's switch state and the stand-in then reports it over the MQTT broker (MqttBroker) as
// a gateway does (a gateway's arm/disarm frame sets its defendStatus): on the gateway's Zigbee MAC as topic, {gatewayMac,
// deviceMac, odIndex, deviceType, productType, switchState}; a curtain's position command likewise, with {position} as
// actions; a motion sensor's hold time (GeneralSet) is kept in its property and confirmed with {zigbeeMac, state "00"}.
// Other commands it cannot read a switch state from are accepted and change nothing. A lamp's frame (command/cmdSend
// or a scene's load) is applied as the lamp would: its switch write sets the state it carries, a dimming, colour, mode
// or breathing write turns it on. Each report is also kept as the device's log entry (GatewayCloud.addReport).
// Joining: a gateway whose auto-join flag is on (zdrwbz "Y") admits a Zigbee device in pairing mode (joinDevice) and
// announces it on its topic ({gateway_mac, device_mac}); asked for the device's parameters (cmdDeal DEVICE_PARAM) it
// reports them on "<gatewayMac>_<deviceMac>_param"; a sleeping device (a sensor) is not asked: woken (wakeDevice), its
// parameters go on "zyzn/api/device/<gatewayMac>/<gatewayMac>_<deviceMac>_param" (this stand-in's choice of topic under
// the prefix the app subscribes to); device/add then puts the joined device into the home.
// IR devices (infraredDevice/add, on their IR host) and WiFi devices (wifi/device/add, e.g. a bed by its serial) are
// stored under their home; the frames sent through command/cmdSend are kept per gateway MAC (frames) as a gateway gets them.
// A smart bed's functions bound to scenes (wifi/bed/fun/relation: list, add, change, unbind); a WiFi device's deletion.
// A central AC's units (type 7, by their code on the AC bus, under the AC's id); a device's property (an AC partner's
// brand and code, a lamp's gear); an AC's timed tasks and a lamp's or switch core's delay-off, set through
// cmd/device/deal and confirmed over MQTT as the gateway does; a device's joint-control relations (list, clear).
// A gateway switched on reports its firmware versions (gatewayOn); they are kept on its binding, as the cloud learns them.
package com.torbenix.host.cloud

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.module_device.entity.CenterChildAc
import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.module_device.entity.Scene
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceShortcut
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.IRCodeBtn
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.schedule

class DeviceCloud internal constructor(private val cloud: CloudStandIn) {

    class Shortcut(val deviceId: String, val shortcut: DeviceShortcut)

    val gateways = CopyOnWriteArrayList<Gateway>()
    val devices = CopyOnWriteArrayList<Device>()
    val irButtons = CopyOnWriteArrayList<IRCodeBtn>()
    val shortcuts = CopyOnWriteArrayList<Shortcut>()
    /** The frames the app sent through command/cmdSend, as "<gatewayMac> <frame>". */
    val frames = CopyOnWriteArrayList<String>()
    /** A smart bed's functions (TV, stretch, float) bound to the home's scenes. */
    val bedRelations = CopyOnWriteArrayList<BedRelationEntity>()
    /** Devices that joined a gateway and are not yet added to a home, by Zigbee MAC. */
    private val joined = ConcurrentHashMap<String, Device>()
    /** Scene-panel buttons bound to scenes (sceneControllerBinding); the names of the homes' scenes by id. */
    val panelButtons = CopyOnWriteArrayList<ScenePanelButton>()
    val sceneNames = ConcurrentHashMap<String, String>()
    private var mqtt: MqttClient? = null
    /** The AC partners' timed tasks; the running delay-offs (end time) by Zigbee MAC. */
    val timedTasks = CopyOnWriteArrayList<TimedTaskReqDTO>()
    private val delayEnds = ConcurrentHashMap<String, Long>()
    private val delayTimer = Timer("device-delay", true)
    /** Joint-control relations of the devices (relation/get, relation/clear). */
    val acRelations = CopyOnWriteArrayList<acEndDeviceMessage>()

    /** Binds [gateway] to [homeId] (what the add-gateway flow leaves on the server). */
    fun addGateway(homeId: String, gateway: Gateway): Gateway {
        gateway.homeId = homeId
        versions[gateway.zigbeeMac?.uppercase()]?.let { (hardware, software) ->
            gateway.hardwareVersionNumber = hardware; gateway.softwareVersionNumber = software
        }
        gateways.removeIf { it.id == gateway.id }
        gateways += gateway
        return gateway
    }

    /** Firmware versions (hardware to software) of the gateways switched on, by Zigbee MAC, as each reports them. */
    private val versions = ConcurrentHashMap<String, Pair<String, String>>()

    /** A gateway switched on reports its versions: they are recorded on its binding, now or when it is added. */
    fun gatewayOn(zigbeeMac: String, hardware: String, software: String) {
        versions[zigbeeMac.uppercase()] = hardware to software
        gateways.filter { it.zigbeeMac.equals(zigbeeMac, true) }.forEach { addGateway(it.homeId!!, it) }
    }

    /** Stores [device] (Zigbee under its gatewayId, WiFi or IR by homeId), replacing one with the same id. */
    fun addDevice(device: Device): Device {
        if (device.homeId == null) device.homeId = gateways.firstOrNull { it.id == device.gatewayId }?.homeId
        if (device.od == null && device.odIndex != null) device.od = device.odIndex + (device.deviceType ?: "") + (device.productType?.substringBefore('_') ?: "")
        devices.removeIf { it.id == device.id }
        devices += device
        return device
    }

    /**
     * A Zigbee device in pairing mode ([device]: zigbeeMac, odIndex, deviceType, productType) near the gateway with
     * Zigbee MAC [gatewayMac]: admitted only while the gateway's auto-join is on, then announced as the gateway does.
     */
    fun joinDevice(gatewayMac: String, device: Device): Boolean {
        val gateway = gateways.firstOrNull { it.zigbeeMac == gatewayMac && it.zdrwbz == "Y" } ?: return false
        device.gatewayId = gateway.id
        joined[device.zigbeeMac!!] = device
        publish(gatewayMac, cloud.gson.toJson(mapOf("gateway_mac" to gatewayMac, "device_mac" to device.zigbeeMac)))
        return true
    }

    /**
     * A joined sleeping device (a sensor) woken by its button: it is not asked for its parameters, so the gateway passes
     * them on by itself, under the gateway's device topics.
     */
    fun wakeDevice(gatewayMac: String, mac: String): Boolean {
        val device = joined[mac] ?: return false
        publish("zyzn/api/device/$gatewayMac/${gatewayMac}_${mac}_param", paramsOf(device))
        return true
    }

    private fun paramsOf(d: Device) = cloud.gson.toJson(mapOf("deviceMac" to d.zigbeeMac, "odIndex" to d.odIndex,
        "deviceType" to d.deviceType, "productType" to d.productType, "spreadingType" to d.spreadingType))

    /** What a device reports by itself (a reading, an alarm) through its gateway, as [actions]. */
    fun reportOf(id: String, actions: Map<String, String>) {
        val device = device(id) ?: return
        device.actions = cloud.gson.toJson(actions)
        report(device, actions)
    }

    fun removeDevice(id: String) = devices.removeIf { it.id == id }

    fun device(id: String) = devices.firstOrNull { it.id == id }

    fun gatewaysOf(homeId: String) = gateways.filter { it.homeId == homeId }

    fun deviceCount(homeId: String) = devices.count { it.homeId == homeId }

    private fun irType(type: Int) = type in setOf(4, 5, 6, 7, 8, 71)

    internal fun route(c: CloudStandIn.Call, me: CloudStandIn.User): CloudStandIn.Answer? = with(cloud) {
        when (c.path) {
            "device/gateway/list" -> {
                val gateway = gateways.firstOrNull { it.id == c.p("gatewayId") && visible(me, it.homeId ?: "") != null }
                    ?: return fail("网关不存在")
                ok(devices.filter { it.gatewayId == gateway.id && it.type == 1 })
            }
            "wifi/device/list" -> {
                visible(me, c.p("homeId")) ?: return fail("家庭不存在")
                ok(devices.filter { it.homeId == c.p("homeId") && it.type == 2 })
            }
            "infraredDevice/list" -> {
                visible(me, c.p("homeId")) ?: return fail("家庭不存在")
                ok(devices.filter { it.homeId == c.p("homeId") && irType(it.type) })
            }
            "infraredDevice/button/list" -> ok(irButtons.filter { it.deviceId == c.p("infraredDeviceId") })
            "product/get" -> ok(products)
            "cmd/device/deal", "wifi/device/controller/deal" -> {
                val json = JsonParser.parseString(c.body).asJsonObject
                val device = mine(me, str(json, "deviceId")) ?: return fail("设备不存在")
                val param = obj(json.get("controlParam"))
                when (str(param, "controlType")) {
                    "SetTimedTask", "SetTimedTaskStatus", "DeleteTimedTask" -> return timedTask(device, str(param, "controlType"), obj(param?.get("actions")))
                    "TimingOperationRequest", "TimingTurnOffRequest", "CancelDelayRequest" -> delayOff(device, str(param, "controlType"), obj(param?.get("actions")))
                }
                switchTo(device, stateOf(str(param, "controlType"), obj(param?.get("actions"))))
                if (str(param, "controlType") == "PercentageRequest") moveTo(device, str(obj(param?.get("actions")), "percentage"))
                if (str(param, "controlType") == "GeneralSet") holdFor(device, str(obj(param?.get("actions")), "time"))
                ok(msg = "指令已下发")
            }
            "command/cmdDeal" -> {
                val param = obj(JsonParser.parseString(c.p("controlParam"))) ?: return fail("参数错误")
                val gateway = gateways.firstOrNull { it.zigbeeMac == str(param, "gatewayMac") && visible(me, it.homeId ?: "") != null }
                    ?: return fail("网关不存在")
                if (str(param, "controlType") == "DEVICE_PARAM") {
                    val d = joined[str(param, "deviceMac")]?.takeIf { it.gatewayId == gateway.id } ?: return fail("设备不存在")
                    // kept by the broker, so the report reaches the app even if its subscription lands after it
                    publish("${gateway.zigbeeMac}_${d.zigbeeMac}_param", paramsOf(d), true)
                    return ok(msg = "指令已下发")
                }
                val actions = obj(param.get("actions"))
                val way = str(actions, "wayNumber")
                val targets = devices.filter {
                    it.gatewayId == gateway.id && it.zigbeeMac == str(param, "deviceMac") &&
                        (way.isEmpty() || it.productType?.substringAfter('_', "") == way)
                }
                val state = stateOf(str(param, "controlType"), actions)
                targets.forEach { switchTo(it, state) }
                ok(msg = "指令已下发")
            }
            "command/cmdSend" -> {
                val gateway = gateways.firstOrNull { it.zigbeeMac == c.p("gatewayMac") && visible(me, it.homeId ?: "") != null }
                    ?: return fail("网关不存在")
                frames += "${gateway.zigbeeMac} ${c.p("cmd")}"
                frameSwitch(gateway, c.p("cmd"))
                ok(msg = "指令已下发")
            }
            "cmd/close/all" -> {
                val gateway = gateways.firstOrNull { it.id == c.p("gatewayId") && visible(me, it.homeId ?: "") != null }
                    ?: return fail("网关不存在")
                devices.filter { it.homeId == gateway.homeId && it.switchState == "01" }.forEach { switchTo(it, "02") }
                ok(true, "已全部关闭")
            }
            "device/add" -> {
                val d = gson.fromJson(c.body, Device::class.java)
                val gateway = gateways.firstOrNull { it.id == d.gatewayId && visible(me, it.homeId ?: "") != null }
                    ?: return fail("网关不存在")
                val mac = d.zigbeeMac ?: d.deviceMac ?: ""
                joined[mac]?.takeIf { it.gatewayId == gateway.id } ?: return fail("设备未入网")
                joined.remove(mac)
                publish("${gateway.zigbeeMac}_${mac}_param", "", true) // the kept parameter report is dropped
                d.id = UUID.randomUUID().toString(); d.zigbeeMac = mac; d.homeId = gateway.homeId
                d.type = if ("${d.odIndex}${d.deviceType}${d.productType}" == IR_HOST) 7 else 1 // the IR host is listed with the IR devices
                // the product code the device tab's categories are matched on
                if (d.model.isNullOrEmpty()) d.model = "${d.odIndex}${d.deviceType}${d.productType}"
                d.createTime = System.currentTimeMillis(); d.modifyTime = d.createTime
                ok(listOf(addDevice(d)), "添加成功")
            }
            "infraredDevice/add", "wifi/device/add" -> {
                val d = gson.fromJson(c.body, Device::class.java)
                visible(me, d.homeId ?: "") ?: return fail("家庭不存在")
                if (c.path == "wifi/device/add" && devices.any { it.type == 2 && it.deviceSerial == d.deviceSerial }) return fail("设备已被绑定")
                if (c.path == "wifi/device/add" && d.model.isNullOrEmpty()) d.model = d.deviceType // its product code, as device/add
                d.id = UUID.randomUUID().toString()
                d.createTime = System.currentTimeMillis(); d.modifyTime = d.createTime
                ok(addDevice(d), "添加成功")
            }
            "sceneControllerBinding/add" -> {
                mine(me, c.p("deviceId")) ?: return fail("设备不存在")
                val button = ScenePanelButton(UUID.randomUUID().toString(), c.p("deviceId"), null, c.p("sceneSetName"),
                    sceneNames[c.p("localSceneId")], c.p("localSceneId"), c.p("wayNumber").toInt())
                panelButtons.removeIf { it.deviceId == button.deviceId && it.wayNumber == button.wayNumber }
                panelButtons += button
                ok(button, "绑定成功")
            }
            "sceneControllerBinding/list" -> ok(panelButtons.filter { it.deviceId == c.p("deviceId") && mine(me, c.p("deviceId")) != null })
            "sceneControllerBinding/delete" -> ok(panelButtons.removeIf { it.id == c.p("id") }, "解绑成功")
            "action/modify" -> {
                val device = mine(me, c.p("deviceId")) ?: return fail("设备不存在")
                device.actions = c.p("action")
                ok(true, "修改成功")
            }
            "shortcut/add" -> {
                mine(me, c.p("deviceId")) ?: return fail("设备不存在")
                val shortcut = Shortcut(c.p("deviceId"), DeviceShortcut(UUID.randomUUID().toString(), c.p("name")))
                shortcuts += shortcut
                ok(shortcut.shortcut, "添加成功")
            }
            "shortcut/list" -> ok(shortcuts.filter { it.deviceId == c.p("deviceId") }.map { it.shortcut })
            // DeviceApiService.deleteDeviceShortcut is declared on this path
            "fingerprint/delete" -> ok(shortcuts.removeIf { it.shortcut.id == c.p("id") && mine(me, it.deviceId) != null }, "删除成功")
            "device/modify" -> {
                val device = mine(me, c.p("deviceId")) ?: return fail("设备不存在")
                c.p("name").takeIf { it.isNotBlank() }?.let { device.name = it }
                c.p("imgUrl").takeIf { it.isNotEmpty() }?.let { device.imgUrl = it }
                c.p("pushType").toIntOrNull()?.let { device.pushType = it }
                if (c.params.containsKey("roomId")) {
                    device.roomId = c.p("roomId"); device.roomName = rooms.firstOrNull { it.id == device.roomId }?.name
                }
                device.modifyTime = System.currentTimeMillis()
                ok(device, "修改成功")
            }
            "device/delete" -> {
                val device = mine(me, c.p("deviceId")) ?: return fail("设备不存在")
                devices.remove(device)
                ok(true, "删除成功")
            }
            "wifi/device/del" -> {
                val device = mine(me, c.p("id"))?.takeIf { it.type == 2 } ?: return fail("设备不存在")
                devices.remove(device)
                bedRelations.removeIf { it.wifiDeviceId == device.id }
                ok("", "删除成功")
            }
            "wifi/device/modify" -> {
                val json = JsonParser.parseString(c.body).asJsonObject
                val device = mine(me, str(json, "id")) ?: return fail("设备不存在")
                str(json, "name").takeIf { it.isNotBlank() }?.let { device.name = it }
                str(json, "imgUrl").takeIf { it.isNotEmpty() }?.let { device.imgUrl = it }
                json.get("roomId")?.takeIf { !it.isJsonNull }?.let { device.roomId = it.asString }
                device.modifyTime = System.currentTimeMillis()
                ok(device, "修改成功")
            }
            "infraredDevice/addCADeviceList" -> {
                val parent = mine(me, c.p("deviceId")) ?: return fail("设备不存在")
                visible(me, c.p("homeId")) ?: return fail("家庭不存在")
                val now = System.currentTimeMillis()
                gson.fromJson(c.p("CAList"), Array<CenterChildAc>::class.java).orEmpty()
                    .filter { ac -> devices.none { it.type == 7 && it.deviceId == parent.id && it.centralAcCode == ac.centralAcCode } }
                    .forEach { ac ->
                        // no Zigbee MAC of its own: the unit is reached through its central AC (deviceId) by its code
                        addDevice(Device(UUID.randomUUID().toString(), ac.name ?: "空调", type = 7, deviceId = parent.id, centralAcCode = ac.centralAcCode,
                            homeId = c.p("homeId"), gatewayId = parent.gatewayId, sortInt = ac.centralAcCode?.toIntOrNull(16) ?: 0,
                            createTime = now, modifyTime = now))
                    }
                ok(true, "添加成功")
            }
            "infraredDevice/airDeviceList" -> {
                mine(me, c.p("deviceId")) ?: return fail("设备不存在")
                ok(devices.filter { it.type == 7 && it.deviceId == c.p("deviceId") }.sortedBy { it.sortInt })
            }
            "device/device/property" -> {
                val device = mine(me, c.p("id")) ?: return fail("设备不存在")
                val sent = runCatching { JsonParser.parseString(c.p("deviceProperty")).asJsonObject }.getOrNull() ?: return fail("参数错误")
                // the AC partner's brand and code and the lamps' gear are kept side by side in the one property
                val property = obj(device.property?.let { JsonParser.parseString(it) }) ?: JsonObject()
                sent.entrySet().forEach { (key, value) -> property.add(key, value) }
                device.property = property.toString()
                ok("", "设置成功")
            }
            "device/timedTask/show" -> {
                devices.firstOrNull { it.zigbeeMac == c.p("zigbeeMac") && visible(me, it.homeId ?: "") != null } ?: return fail("设备不存在")
                ok(timedTasks.filter { it.zigbeeMac == c.p("zigbeeMac") }.sortedBy { it.taskIndex })
            }
            "device/delay/time" -> {
                devices.firstOrNull { it.zigbeeMac == c.p("deviceMac") && visible(me, it.homeId ?: "") != null } ?: return fail("设备不存在")
                val end = delayEnds[c.p("deviceMac")]?.takeIf { it > System.currentTimeMillis() } ?: return ok(null)
                ok(DelayedDeviceBean(System.currentTimeMillis(), end))
            }
            "relation/get" -> {
                mine(me, c.p("startDeviceId")) ?: return fail("设备不存在")
                ok(DataObject(acRelations.filter { it.startDeviceId == c.p("startDeviceId") }))
            }
            "relation/clear" -> {
                mine(me, c.p("startDeviceId")) ?: return fail("设备不存在")
                acRelations.removeIf { it.startDeviceId == c.p("startDeviceId") }
                ok("", "解绑成功")
            }
            "wifi/bed/fun/relation" -> when (c.method) {
                "GET" -> ok(bedRelations.filter { it.wifiDeviceId == c.p("bed_id") && mine(me, c.p("bed_id")) != null })
                "DELETE" -> ok(bedRelations.removeIf { it.id == c.p("relation_id") && mine(me, it.wifiDeviceId ?: "") != null }, "解绑成功")
                else -> {
                    val json = JsonParser.parseString(c.body).asJsonObject
                    val scene = sceneCloud.scenes.firstOrNull { it.id == str(json, "sceneId") && visible(me, it.homeId ?: "") != null }
                        ?: return fail("场景不存在")
                    val relation = if (c.method == "POST") {
                        val bed = mine(me, str(json, "wifiDeviceId")) ?: return fail("设备不存在")
                        BedRelationEntity(System.currentTimeMillis(), id = UUID.randomUUID().toString(), wifiDeviceId = bed.id)
                            .also { bedRelations += it }
                    } else bedRelations.firstOrNull { it.id == str(json, "id") && mine(me, it.wifiDeviceId ?: "") != null }
                        ?: return fail("关联不存在")
                    relation.function = str(json, "function")
                    relation.scene = Scene(scene.id, scene.imgUrl, scene.name)
                    ok(bedRelations.filter { it.wifiDeviceId == relation.wifiDeviceId }, "设置成功")
                }
            }
            else -> null
        }
    }

    private fun CloudStandIn.mine(me: CloudStandIn.User, deviceId: String) =
        devices.firstOrNull { it.id == deviceId && visible(me, it.homeId ?: "") != null }

    private fun obj(e: JsonElement?): JsonObject? = when {
        e == null || e.isJsonNull -> null
        e.isJsonObject -> e.asJsonObject
        // the form and map variants carry controlParam as a JSON string
        e.isJsonPrimitive -> runCatching { JsonParser.parseString(e.asString).asJsonObject }.getOrNull()
        else -> null
    }

    private fun str(o: JsonObject?, key: String) = o?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    /** The switch state ("01" on, "02" off, "04" paused) a control type asks for, or null when it asks for none. */
    private fun stateOf(controlType: String, actions: JsonObject?): String? = when (controlType) {
        "TurnOnRequest", "COLOR_CONTROL", "AIMING_CONTROL" -> "01"
        "TurnOffRequest", "CLOSE_CONTROL" -> "02"
        "PauseRequest" -> "04"
        "DIRECT_CONTROL" -> when (str(actions, "controlState")) { "1" -> "01"; "2" -> "02"; "4" -> "04"; else -> null }
        "SWITCH_STOP" -> when (str(actions, "state")) { "OPEN" -> "01"; "CLOSE" -> "02"; "STOP" -> "04"; else -> null }
        else -> null
    }

    /**
     * A jz_core frame "2A len payload sum 23"; a WRITE to a node (payload "02 01 gateway device odIndex sub len data")
     * with sub 01 and data "way state" (switch panels) or "state" (temperature panels), state 1 on and 2 off; a lamp's
     * write (LampCommand, TwoColorTemperatureCommand), also to a lamp group ("02 02 gateway groupCode 0FAA sub len data",
     * applied to the group's member lamps); or the gateway's arming.
     */
    internal fun frameSwitch(gateway: Gateway, frame: String) {
        val f = frame.uppercase()
        if (f.length < 8 || !f.startsWith("2A")) return
        val payload = f.substring(4, f.length - 4)
        // the gateway's own arm (01) / disarm (02) write: "02 00 gateway 1000 03 01 state"
        if (payload.length == 30 && payload.startsWith("0200") && payload.substring(20, 28) == "10000301") gateway.defendStatus = payload.substring(28)
        val group = cloud.groupCloud.groups.firstOrNull { it.homeId == gateway.homeId && payload.startsWith("0202${gateway.zigbeeMac}${it.code}0FAA".uppercase()) }
        if (group == null && (!payload.startsWith("0201") || payload.length < 44)) return
        val mac = payload.substring(20, 36)
        val at = if (group != null) 24 + group.code.length else 40
        val sub = payload.substring(at, at + 2)
        val data = payload.substring(at + 4)
        // a colour (0B) or two-colour (0D) lamp: the colour lamp's 01 write turns it off (its data is a fade flag, then
        // a fade time), the two-colour lamp's carries its state first (then a gear with brightness and colour
        // temperature); a dimming (02), colour (03), mode (04) or breathing (05) write turns it on
        val lamps = (if (group != null) cloud.groupCloud.members(group) else devices.filter { it.gatewayId == gateway.id && it.zigbeeMac.equals(mac, true) })
            .filter { it.odIndex == "0FAA" && it.deviceType in setOf("0B", "0D") }
        if (lamps.isNotEmpty() || group != null) {
            val lengths = mapOf("01" to setOf(2, 4, 8), "02" to setOf(4), "03" to setOf(10), "04" to setOf(2, 8), "05" to setOf(6))
            if (data.length !in lengths[sub].orEmpty()) return
            lamps.forEach {
                val state = if (sub != "01") "01" else if (it.deviceType == "0B") "02" else data.take(2)
                if (state == "01" || state == "02") switchTo(it, state)
            }
            return
        }
        if (sub != "01") return
        val (way, state) = when (data.length) {
            4 -> data.substring(0, 2).toInt(16).toString() to data.substring(2, 4)
            2 -> "" to data
            else -> return
        }
        val target = when (state) { "01" -> "01"; "02" -> "02"; else -> return }
        devices.filter {
            it.gatewayId == gateway.id && it.zigbeeMac.equals(mac, true) &&
                (way.isEmpty() || it.productType?.substringAfter('_', "") == way)
        }.forEach { switchTo(it, target) }
    }

    internal fun switchTo(device: Device, state: String?) {
        if (state == null) return
        device.switchState = state
        device.switchTime = System.currentTimeMillis()
        report(device)
    }

    /** A curtain's position command (percent): kept as the device reports it, {"position": hex}, and reported. */
    private fun moveTo(device: Device, percent: String) {
        val position = mapOf("position" to "%02X".format(percent.toIntOrNull() ?: return))
        device.actions = cloud.gson.toJson(position)
        report(device, position)
    }

    /** A motion sensor's hold time (GeneralSet, minutes): kept in its property, and confirmed by the gateway ({zigbeeMac, state "00"}). */
    private fun holdFor(device: Device, minutes: String) {
        device.property = cloud.gson.toJson(mapOf("time" to minutes))
        val gatewayMac = gateways.firstOrNull { it.id == device.gatewayId }?.zigbeeMac ?: return
        publish(gatewayMac, cloud.gson.toJson(mapOf("zigbeeMac" to device.zigbeeMac, "state" to "00")))
    }

    /**
     * An AC's timed task (SetTimedTask, by its slot taskIndex; SetTimedTaskStatus; DeleteTimedTask): kept as
     * device/timedTask/show lists it, and confirmed by the gateway ({type "timedTask", code "00"}).
     */
    private fun CloudStandIn.timedTask(device: Device, type: String, actions: JsonObject?): CloudStandIn.Answer {
        val mac = device.zigbeeMac ?: return fail("设备不存在")
        fun int(key: String) = str(actions, key).toIntOrNull() ?: 0
        val index = str(actions, "taskIndex").toIntOrNull() ?: return fail("参数错误")
        val old = timedTasks.firstOrNull { it.zigbeeMac == mac && it.taskIndex == index }
        val now = System.currentTimeMillis()
        when (type) {
            "SetTimedTask" -> {
                timedTasks.remove(old)
                timedTasks += TimedTaskReqDTO(old?.id ?: UUID.randomUUID().toString(), mac, index, int("taskEnable"), int("repeatTime"),
                    int("taskInterval"), str(actions, "startTime"), int("controlType"), str(actions, "acSwitch"), str(actions, "acMode"),
                    str(actions, "acWindSpeed"), str(actions, "acWindDirection"), int("acTemp"), old?.createTime ?: now, now)
            }
            "SetTimedTaskStatus" -> (old ?: return fail("任务不存在")).apply { status = int("taskEnable"); modifyTime = now }
            else -> if (!timedTasks.remove(old ?: return fail("任务不存在"))) return fail("任务不存在")
        }
        gateways.firstOrNull { it.id == device.gatewayId }?.zigbeeMac?.let { publish(it, gson.toJson(mapOf("type" to "timedTask", "code" to "00"))) }
        return ok(msg = "指令已下发")
    }

    /**
     * A delay-off (seconds) set or cancelled on a lamp or switch core: kept for device/delay/time and confirmed in the
     * device's report (a colour lamp's controlType SET_DELAY_CLOSE / CANCEL_DELAY_CLOSE, the others' mode 82 / 8D); when
     * it runs out the device switches off.
     */
    private fun delayOff(device: Device, type: String, actions: JsonObject?) {
        val mac = device.zigbeeMac ?: return
        val colour = device.odIndex == "0FAA" && device.deviceType == "0B"
        if (type == "CancelDelayRequest") {
            delayEnds.remove(mac)
            return report(device, if (colour) mapOf("controlType" to "CANCEL_DELAY_CLOSE") else mapOf("mode" to "8D"))
        }
        val seconds = str(actions, "delayTime").toLongOrNull() ?: return
        val end = System.currentTimeMillis() + seconds * 1000
        delayEnds[mac] = end
        report(device, if (colour) mapOf("controlType" to "SET_DELAY_CLOSE") else mapOf("mode" to "82"))
        delayTimer.schedule(seconds * 1000) { if (delayEnds.remove(mac, end)) switchTo(device, "02") }
    }

    /** The gateway's state report for [device] (devices without a Zigbee MAC of their own report nothing). */
    private fun report(device: Device, actions: Any? = null) {
        val gatewayMac = gateways.firstOrNull { it.id == device.gatewayId }?.zigbeeMac ?: return
        val mac = device.zigbeeMac ?: return
        val msg = linkedMapOf<String, Any?>("gatewayMac" to gatewayMac, "deviceMac" to mac, "odIndex" to device.odIndex,
            "deviceType" to device.deviceType, "productType" to device.productType, "switchState" to device.switchState)
        if (actions != null) msg["actions"] = actions
        if (device.od == "0FAA8A09" || device.od == "0FAA8A0A") {
            // scene/switch panels report the states of their ways after the first row
            val ways = devices.filter { it.gatewayId == device.gatewayId && it.zigbeeMac == mac }.drop(1).map { it.switchState ?: "02" }
            msg["actions"] = mapOf("multiSwitchStates" to cloud.gson.toJson(ways))
        }
        publish(gatewayMac, cloud.gson.toJson(msg))
        cloud.gatewayCloud.addReport(device, actions)
    }

    @Synchronized
    internal fun publish(topic: String, json: String, retained: Boolean = false) {
        runCatching {
            val client = mqtt?.takeIf { it.isConnected }
                ?: MqttClient(MqttBroker.url, "cloud-" + UUID.randomUUID().toString().take(8), MemoryPersistence())
                    .apply { connect() }.also { mqtt = it }
            client.publish(topic, json.toByteArray(Charsets.UTF_8), 1, retained)
            cloud.log("MQTT $topic <- $json")
        }.onFailure { cloud.log("MQTT report on $topic failed: ${it.message}") }
    }

    /**
     * The add-device catalogue: kinds, series and the products under them (codes as SelectDeviceActivity and
     * AddZigbeeActivity read them), named as DeviceNameUtil, or else the device page, names them.
     */
    private val products = listOf(
        kind("5", "网关", 1, "网关" to listOf(product("voice_gateway", "语音网关"), product("bojin_gateway", "网关"),
            product("yitai_gateway", "以太网网关"))),
        kind("2", "照明", 2, "灯具" to listOf(product("0FAA0D02", "双色温灯"), product("0FAA0B02", "彩色灯"), product("0FAA0D03", "单色灯")),
            "灯控" to listOf(product("0FAA0202", "强电控制盒"), product("0FAA0D04", "开关控制芯"))),
        kind("3", "开关", 3, "开关面板" to listOf(product("0FAA0604", "开关面板"), product("0FAA8A09", "场景开关面板"),
            product("0FAA8A11", "语音面板")),
            "场景面板" to listOf(product("0FAA8A07", "魔幻场景"), product("0FAA8A04", "智能场景面板"), product("0FBE0802", "魔幻开关")),
            "插座" to listOf(product("0FC80102", "单项电表"), product("0FAA8106", "插卡取电"))),
        kind("4", "家居", 4, "窗帘电机" to listOf(product("0FAA0E02", "智能窗帘")),
            "家居设备" to listOf(product("0FAA0C02", "晾衣架"), product("0FE60203", "音乐背景器")),
            // the IR devices' host, paired as a Zigbee device: a ZigBee code under 红外遥控 would make that device tab list ZigBee devices only
            "红外转发" to listOf(product(IR_HOST, "红外宝"))),
        kind("6", "传感器", 5, "安防传感器" to listOf(product("0FBE0402", "人体感应器"), product("0FAA0902", "声光报警器")),
            "环境传感器" to listOf(product("0FB40102", "温湿度传感器")),
            "门锁" to listOf(product("0FBE0202", "指纹锁"), product("0FBF0202", "时钟"))),
        kind("8", "温控", 6, "温控面板" to listOf(product("0FAC0202", "空调面板"), product("0FAC0302", "地暖面板"), product("0FE60206", "取暖器")),
            // one product for each way of the three-in-one controller that DeviceDetailActivity tells apart
            "三合一控制器" to listOf(product("0FAC0502_1", "空调"), product("0FAC0502_2", "地暖"), product("0FAC0502_3", "新风")),
            "空调控制" to listOf(product("0FAC0503", "空调伴侣"), product("0FE60202", "智能空调管家")),
            "中央空调" to listOf(product("0FE60207", "中央空调"), product("0FAD0207", "中央空调控制器"))),
        kind("1", "红外遥控", 7, "红外设备" to listOf(product("infraredAc", "空调"), product("infraredTv", "电视"),
            product("infraredSetTopBox", "机顶盒"))),
        // a kind of their own: the device tab lists the WiFi devices of a kind that holds no ZigBee code
        kind("9", "WiFi设备", 8, "WiFi设备" to listOf(product("WifiCurtain", "WiFi窗帘"), product("smartBed", "智能床"))),
    )

    private fun product(code: String, name: String) = mapOf("code" to code, "name" to name, "desc" to name, "function" to "",
        "imgUrl" to "https://img.example/product/$code.png", "rwImgUrl" to "", "installPromptUrl" to "")

    private fun kind(id: String, name: String, sort: Int, vararg series: Pair<String, List<Map<String, String>>>) = mapOf(
        "id" to id, "typeName" to name, "typeSort" to sort, "productType2s" to listOf(mapOf(
            "id" to "$id-1", "fatherId" to id, "typeName" to name, "typeSort" to 1, "seriesTypes" to series.mapIndexed { i, (seriesName, devices) ->
                mapOf("id" to "$id-1-${i + 1}", "fatherId" to "$id-1", "seriesName" to seriesName, "seriesSort" to i + 1, "seriesDevice" to devices)
            })))

    companion object {
        /** The IR host's product code (odIndex, device type, product type), one that no page of the app reads. */
        const val IR_HOST = "0FC60102"
    }
}
