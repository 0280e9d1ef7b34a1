/*
 * Sends an infrared study command through deviceApi.cmdDeal inside easyRequest. The outer map
 * holds device type, purpose and device id. controlParam holds the gateway MAC, device MAC and
 * study actions as a Gson JSON string.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.studyIRCodeRequest(
    scope: CoroutineScope,
    device: Device,
    gatewayMac: String,
    studyNumber:String
) = easyRequest(scope, {
    deviceApi.cmdDeal(HashMap<String,String>().apply {
        put("deviceType", "INFRARED")
        put("purpose", "CONTROL")
        put("deviceId", device.id)
        // controlParam is a JSON string, not a nested map, so the actions map is written as a JSON
        // object inside that string.
        put("controlParam", Gson().toJson(HashMap<String,Any>().apply {
            put("controlType", "INFRARED_STUDY")
            put("gatewayMac", gatewayMac)
            // The !! throws NullPointerException when the device has no zigbeeMac, before cmdDeal
            // is called.
            put("deviceMac", device.zigbeeMac!!)
            put("actions", HashMap<String,String>().apply {
                put("studyNumber", studyNumber)
                put("timeExpand", "0")
                put("controlState", "2")
            })
        }))
    })
})
