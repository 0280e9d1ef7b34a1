/*
 * Builds the same control command shape as the one-key open, with a different device type and the
 * entered password placed inside actions. It then sends the command through the repository's
 * device API.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson

class SmartLockPasswordOpenRequest(
    private val repo: DeviceRepo,
    private val gatewayMac: String,
    private val device: Device,
    private val password: String
) {
    suspend operator fun invoke() = run {
        val cmd = hashMapOf<String, String>()
        cmd["deviceType"] = "ZhiWenSuo_LiuFu_0FBE0203"
        cmd["purpose"] = "CONTROL"
        // The nested map becomes one JSON string, for example with actions {"password":"1234"}; a
        // null zigbeeMac throws before the call.
        cmd["controlParam"] = Gson().toJson(hashMapOf(
            "gatewayMac" to gatewayMac,
            "deviceMac" to device.zigbeeMac!!,
            "actions" to hashMapOf(
                "password" to password
            )
        ))
        repo.deviceApi.cmdDeal(cmd)
    }
}
