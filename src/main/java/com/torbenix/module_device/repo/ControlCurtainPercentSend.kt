/*
 * Sends a curtain percentage command. The device type is looked up from od, and the control
 * details, including the target value, are serialized to JSON inside a string map that is passed
 * to cmdDeal.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.util.DeviceUtil
import com.google.gson.Gson

import java.util.HashMap

internal class ControlCurtainPercentSend(private val outer: ControlCurtainPercentRequest) {

    suspend operator fun invoke() =
        HashMap<String, String>().apply {
            put("deviceType", DeviceUtil.getDeviceType(outer.device.od))
            put("purpose", "CONTROL")
            put("controlParam", Gson().toJson(HashMap<String, Any>().apply {
                put("controlType", "PERCENT")
                put("gatewayMac", outer.gatewayMac)
                // The `!!` operator throws if the device has no zigbee MAC.
                put("deviceMac", outer.device.zigbeeMac!!)
                put("actions", HashMap<String, Any>().apply {
                    this["value"] = outer.value
                })
            }))
        }.let { params -> outer.repo.deviceApi.cmdDeal(params) }
}
