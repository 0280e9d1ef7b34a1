// Stand-in for the linkage side of the app's cloud server: the /api/linkage paths of DeviceApiService (a switch panel
// key driving a device or group: list, add in "sync"/"switch"/"customize" mode, update, delete), in the BaseResponse
// form of CloudStandIn, which hands these paths here. Linkages live in memory; the start key of a linkage is the start
// device's gateway, Zigbee MAC and product type, as the app asks for them.
package com.torbenix.host.cloud

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class LinkageCloud internal constructor(private val cloud: CloudStandIn) {

    /** One stored linkage, in the fields the app reads (LinkageEntity). */
    class Linkage(
        val id: String, val gatewayId: String?, val startDeviceMac: String?, val startProductType: String?,
        var mode: String, var startSwitchState: String?, var actions: String?, var endId: String, var endType: String,
        var endDeviceMac: String?, var endOdIndex: String?, var endDeviceType: String?, var endProductType: String?
    )

    val linkages = CopyOnWriteArrayList<Linkage>()

    internal fun route(c: CloudStandIn.Call, me: CloudStandIn.User): CloudStandIn.Answer? = with(cloud) {
        when (c.path) {
            "linkage/list" -> ok(linkages.filter {
                it.gatewayId == c.p("gatewayId") && it.startDeviceMac == c.p("startDeviceMac") &&
                    it.startProductType == c.p("startProductType")
            })
            "linkage/add" -> {
                val start = deviceCloud.device(c.p("startDeviceId")) ?: return fail("设备不存在")
                visible(me, start.homeId ?: "") ?: return fail("设备不存在")
                val end = deviceCloud.device(c.p("endId"))
                linkages += Linkage(
                    UUID.randomUUID().toString(), start.gatewayId, start.zigbeeMac, start.productType, c.p("mode"),
                    c.p("startSwitchState").ifEmpty { null }, c.p("actions").ifEmpty { null }, c.p("endId"), c.p("endType"),
                    end?.zigbeeMac, end?.odIndex, end?.deviceType, end?.productType
                )
                ok(true, "添加成功")
            }
            "linkage/update" -> {
                val linkage = linkages.firstOrNull { it.id == c.p("id") } ?: return fail("联动不存在")
                linkage.endId = c.p("endId"); linkage.endType = c.p("endType"); linkage.mode = c.p("mode")
                linkage.actions = c.p("actions")
                ok(true, "修改成功")
            }
            "linkage/delete" -> if (linkages.removeIf { it.id == c.p("id") }) ok(true, "解绑成功") else fail("联动不存在")
            else -> null
        }
    }
}
