// Stand-in for the gateway side of the app's cloud server (paths of DeviceApiService), handed its paths by
// CloudStandIn: binding a gateway to a home (gateway/add) and changing, unbinding, deleting and clearing it; the
// gateway's timed tasks (/api/gateway/timed); moving devices between rooms (device/modifyRoomId); and the logs the
// server holds: a device's day log (/api/message/device/day) and a plug's energy readings with the day's, week's and
// month's totals (message/metering, /api/message/metering). Tests seed logs with addDayLog/addReading.
// Each state report DeviceCloud publishes is kept as the device's log entry (addReport); the day log, today's log
// (message/device/today: DeviceLog and TodayElectricEntity fields) and the three-in-one's paged log of a day
// (message/temperatureControl/log: ThreeInOneLogEntity, its Record's content by the reporting way) answer from these.
package com.torbenix.host.cloud

import com.google.gson.JsonParser
import com.torbenix.module_device.entity.Record
import com.torbenix.module_device.entity.ThreeInOneLogEntity
import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTask
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceDayLog
import com.torbenix.service_device.db.entity.Gateway
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class GatewayCloud internal constructor(private val cloud: CloudStandIn) {
    /** A device's log entry; a reported one also has the device, its way (productType after "_") and state as JSON. */
    class DayLog(val deviceMac: String, val log: DeviceDayLog, val deviceId: String? = null, val way: String = "",
                 val state: String? = null, val id: String = UUID.randomUUID().toString())
    class Reading(val deviceMac: String, val reading: TodayElectricityDate.Reading)

    val timedTasks = CopyOnWriteArrayList<GatewayTimedTask>()
    val dayLogs = CopyOnWriteArrayList<DayLog>()
    val readings = CopyOnWriteArrayList<Reading>()

    fun addDayLog(deviceMac: String, log: DeviceDayLog) = dayLogs.add(DayLog(deviceMac, log))

    /**
     * A state report DeviceCloud published for [device] (its switch state, and [actions] when the report carries them):
     * a reading (temp or temperature, humidity) is kept as such, else the state as text.
     */
    internal fun addReport(device: Device, actions: Any?) {
        val a = (actions as? Map<*, *>).orEmpty()
        val temperature = (a["temp"] ?: a["temperature"])?.toString()
        val state = when (device.switchState) { "01" -> "开启"; "02" -> "关闭"; "04" -> "暂停"; else -> null }
        val content = if (temperature != null) null else state ?: cloud.gson.toJson(a)
        val json = cloud.gson.toJson(linkedMapOf<Any?, Any?>("switchState" to device.switchState).apply { putAll(a) })
        dayLogs += DayLog(device.zigbeeMac ?: return, DeviceDayLog(System.currentTimeMillis(), content, temperature, a["humidity"]?.toString()),
            device.id, device.productType?.substringAfter('_', "") ?: "", json)
    }

    fun addReading(deviceMac: String, reading: TodayElectricityDate.Reading) = readings.add(Reading(deviceMac, reading))

    private fun sameDay(a: Long, b: Long): Boolean {
        val x = Calendar.getInstance().apply { timeInMillis = a }
        val y = Calendar.getInstance().apply { timeInMillis = b }
        return x[Calendar.YEAR] == y[Calendar.YEAR] && x[Calendar.DAY_OF_YEAR] == y[Calendar.DAY_OF_YEAR]
    }

    private fun logsOf(deviceMac: String, time: Long) = dayLogs.filter { it.deviceMac == deviceMac && sameDay(it.log.createTime, time) }

    internal fun route(c: CloudStandIn.Call, me: CloudStandIn.User): CloudStandIn.Answer? = with(cloud) {
        val devices = deviceCloud
        fun gateway(id: String) = devices.gateways.firstOrNull { it.id == id && visible(me, it.homeId ?: "") != null }
        when (c.path) {
            "gateway/add" -> {
                val gw = gson.fromJson(c.body, Gateway::class.java)
                visible(me, gw.homeId ?: "") ?: return fail("家庭不存在")
                if (devices.gateways.any { it.zigbeeMac == gw.zigbeeMac }) return fail("网关已被绑定")
                if (gw.id.isBlank()) gw.id = UUID.randomUUID().toString()
                gw.createTime = System.currentTimeMillis(); gw.switchTime = gw.createTime
                ok(devices.addGateway(gw.homeId!!, gw), "添加成功")
            }
            "gateway/getMac" -> ok(c.p("zigbeeMac").uppercase())
            "gateway/modify" -> {
                val gw = gateway(c.p("gatewayId")) ?: return fail("网关不存在")
                gw.name = c.p("name"); gw.imgUrl = c.p("imgUrl"); gw.wifiIp = c.p("wifiIp")
                if (c.params.containsKey("zdrwbz")) gw.zdrwbz = c.p("zdrwbz")
                c.p("gatewayPush").toIntOrNull()?.let { gw.gatewayPush = it }
                ok(gw, "修改成功")
            }
            "gateway/deleteGateway", "gateway/delete" -> {
                val gw = gateway(c.p("gatewayId")) ?: return fail("网关不存在")
                devices.gateways.remove(gw)
                devices.devices.removeIf { it.gatewayId == gw.id }
                timedTasks.removeIf { it.gatewayId == gw.id }
                ok(true, if (c.path == "gateway/delete") "删除成功" else "解绑成功")
            }
            "gateway/clear" -> {
                visible(me, c.p("homeId")) ?: return fail("家庭不存在")
                val ids = devices.gatewaysOf(c.p("homeId")).map { it.id }
                timedTasks.removeIf { it.gatewayId in ids }
                ok(true, "清理成功")
            }
            "gateway/timed" -> when (c.method) {
                "GET" -> ok(timedTasks.filter { it.gatewayId == c.p("gatewayId") && gateway(c.p("gatewayId")) != null })
                "POST" -> {
                    val task = gson.fromJson(c.body, GatewayTimedTask::class.java)
                    gateway(task.gatewayId ?: "") ?: return fail("网关不存在")
                    task.id = UUID.randomUUID().toString()
                    task.taskIndex = (timedTasks.filter { it.gatewayId == task.gatewayId }.maxOfOrNull { it.taskIndex } ?: 0) + 1
                    timedTasks += task
                    ok(true, "添加成功")
                }
                "PUT" -> {
                    val json = JsonParser.parseString(c.body).asJsonObject
                    val task = timedTasks.firstOrNull { it.id == json.get("id")?.asString } ?: return fail("任务不存在")
                    json.get("taskEnable")?.let { task.taskEnable = it.asInt }
                    json.get("startTime")?.let { task.startTime = it.asString }
                    json.get("taskInterval")?.let { task.taskInterval = it.asInt }
                    json.get("repeatTime")?.let { task.repeatTime = it.asInt }
                    json.get("sceneId")?.let { task.sceneId = it.asString }
                    ok(true, "修改成功")
                }
                "DELETE" -> if (timedTasks.removeIf { it.id == c.p("id") }) ok("", "删除成功") else fail("任务不存在")
                else -> null
            }
            "device/modifyRoomId" -> {
                val moves = JsonParser.parseString(c.p("param")).asJsonArray
                moves.forEach { m ->
                    val o = m.asJsonObject
                    devices.device(o.get("id").asString)?.roomId = o.get("roomId")?.takeIf { !it.isJsonNull }?.asString
                }
                ok(true, "修改成功")
            }
            "message/device/day" -> ok(logsOf(c.p("deviceMac"), c.p("time").toLong()).map { it.log })
            // DeviceApiService reads this path as DeviceLog (sensor, smart lock) and as TodayElectricEntity (temperature-humidity)
            "message/device/today" -> ok(logsOf(c.p("deviceMac"), System.currentTimeMillis()).map {
                mapOf("id" to it.id, "deviceId" to it.deviceId, "content" to it.log.content, "createTime" to it.log.createTime,
                    "temperature" to it.log.temperature?.toDoubleOrNull(), "humidity" to it.log.humidity?.toDoubleOrNull())
            })
            "message/temperatureControl/log" -> {
                val page = (c.p("pageNum").toIntOrNull() ?: 1).coerceAtLeast(1)
                val size = c.p("pageSize").toIntOrNull() ?: 20
                val logs = logsOf(c.p("deviceMac"), c.p("time").toLong())
                ok(ThreeInOneLogEntity(page, size, logs.drop((page - 1) * size).take(size).map {
                    Record(createTime = it.log.createTime, deviceMac = it.deviceMac, gatewayMac = c.p("gatewayMac"), id = it.id,
                        acContent = if (it.way == "1") it.state else null, floorHeatContent = if (it.way == "2") it.state else null,
                        freshAirContent = if (it.way == "3") it.state else null, indoorTemperature = it.log.temperature,
                        indoorHumidity = it.log.humidity)
                }, logs.size))
            }
            "message/metering" -> {
                val time = c.p("time").toLong()
                val held = readings.filter { it.deviceMac == c.p("deviceMac") }.map { it.reading }
                val day = held.filter { sameDay(it.createTime, time) }
                // the energy of the day, of the seven days up to it, and of its month
                val dayStart = Calendar.getInstance().apply { timeInMillis = time; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
                val dayEnd = dayStart.timeInMillis + 86_400_000L
                fun since(from: Long) = held.filter { it.createTime in from until dayEnd }.sumOf { it.electricQuantity }
                val monthStart = (dayStart.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
                ok(TodayElectricityDate(day, day.sumOf { it.electricQuantity }, since(dayStart.timeInMillis - 6 * 86_400_000L), since(monthStart)))
            }
            else -> null
        }
    }
}
