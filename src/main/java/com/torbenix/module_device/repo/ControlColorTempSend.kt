/*
 * Builds a dual colour-temperature control request and submits it through cmdDeal. The request is
 * a flat string map, with the control details nested inside as a JSON string. The gateway, the
 * device and the repo are read from the outer request object.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

import java.util.HashMap

internal class ControlColorTempSend(private val outer: ControlColorTempRequest) {

    suspend operator fun invoke() =
        HashMap<String, String>().apply {
            put("deviceType", "ShuangSeWen_0FAA0D02")
            put("purpose", "CONTROL")
            put("controlParam", Gson().toJson(HashMap<String, Any>().apply {
                put("controlType", "SetColorTemperaturePercentageRequest")
                put("gatewayMac", outer.gatewayMac)
                // The `!!` operator throws if the device has no zigbee MAC.
                put("deviceMac", outer.device.zigbeeMac!!)
                put("actions", HashMap<String, Any>().apply {
                    // Parses the stored property and actions JSON. If parsing yields null, default
                    // objects are used instead. Both values are cut to Int before they are sent.
                    this["duration"] = (Gson().fromJson(outer.device.property, DoubleColorTempProperty::class.java) ?: DoubleColorTempProperty()).duration.toInt()
                    this["setColorTemperature"] = (Gson().fromJson(outer.device.actions, DoubleColorTempAction::class.java) ?: DoubleColorTempAction()).setColorTemperature.toInt()
                })
            }))
        }.let { params -> outer.repo.deviceApi.cmdDeal(params) }
}
