/*
 * Sends a control command that opens the lock without parameters. The actions object is empty, so
 * the command carries only the gateway and device addresses under a fixed device type.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson

class SmartLockOneKeyOpenRequest(
    private val repo: DeviceRepo,
    private val gatewayMac: String,
    private val device: Device
) {
    suspend operator fun invoke() = run {
        val cmd = hashMapOf<String, String>()
        cmd["deviceType"] = "ZhiWenSuo_CongMingWu_0FBE0202"
        cmd["purpose"] = "CONTROL"
        // controlParam is a JSON string nested inside the flat string map; a device with a null
        // zigbeeMac throws here before any request is sent.
        cmd["controlParam"] = Gson().toJson(hashMapOf(
            "gatewayMac" to gatewayMac,
            "deviceMac" to device.zigbeeMac!!,
            "actions" to hashMapOf<String, String>()
        ))
        repo.deviceApi.cmdDeal(cmd)
    }
}
