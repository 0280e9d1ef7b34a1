/*
 * Builds a lamp brightness command as a flat string map for cmdDeal, not as a typed entity. The
 * outer map holds deviceType and purpose. A nested control map with the gateway MAC, the device
 * MAC and an actions map is turned into a JSON string with Gson and stored under controlParam,
 * because the outer map only holds strings.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

import java.util.HashMap

class SetLampBrightnessRequest(
    private val repo: DeviceRepo,
    private val gatewayMac: String,
    private val device: Device,
    private val brightness: String,
    private val lightModel: String,
) {

    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        val param = HashMap<String, String>()
        param["deviceType"] = "DuoCaiDeng_0FAA0B02"
        param["purpose"] = "CONTROL"

        val lightParam = HashMap<String, Any>()
        lightParam["controlType"] = "AIMING_CONTROL"
        lightParam["gatewayMac"] = gatewayMac
        // The !! throws NullPointerException when the device has no zigbeeMac, so the block fails
        // before cmdDeal is called.
        lightParam["deviceMac"] = device.zigbeeMac!!

        val brightnessParam = HashMap<String, Any>()
        brightnessParam["lighteness"] = brightness
        // delayedTime and timeExpand are always sent as "0" by this request.
        brightnessParam["delayedTime"] = "0"
        brightnessParam["timeExpand"] = "0"
        brightnessParam["lightModel"] = lightModel

        lightParam["actions"] = brightnessParam

        param["controlParam"] = Gson().toJson(lightParam)

        repo.deviceApi.cmdDeal(param)
    }
}
