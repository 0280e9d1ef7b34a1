/*
 * Sends a delayed turn-off command through cmdDeal as a flat string map. The control details,
 * including actions with duration, delay and mode, are serialized to one JSON string under
 * controlParam.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

suspend fun settingDelayTimeDeal(
    repo: DeviceRepo,
    device: Device,
    gatewayMac: String,
    delayTime: Int
) = repo.deviceApi.cmdDeal(hashMapOf<String, String>().apply {
    val json = hashMapOf<String, Any>().apply {
        put("controlType", "TurnOffRequest")
        put("gatewayMac", gatewayMac)
        // Throws a NullPointerException when the device has no zigbeeMac, before any request is
        // sent.
        put("deviceMac", device.zigbeeMac!!)
        put("actions", hashMapOf<String, Any>().apply {
            val action = Gson().fromJson<DoubleColorTempAction>(
                device.actions,
                DoubleColorTempAction::class.java
            )
                ?: DoubleColorTempAction()

            // A null parse result falls back to a default property, so duration is still read.
            val property =
                Gson().fromJson<DoubleColorTempProperty>(device.property, DoubleColorTempProperty::class.java)
                    ?: DoubleColorTempProperty()

            put("duration", property.duration)
            put("delayTime", delayTime)
            put("mode", "82")
        })
    }

    put("deviceType", "ShuangSeWen_0FAA0D02")
    put("purpose", "CONTROL")
    put("controlParam", Gson().toJson(json))

})
