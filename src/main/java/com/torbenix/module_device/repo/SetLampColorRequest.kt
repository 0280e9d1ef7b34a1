/*
 * Sends a color command to a lamp in the same shape as the brightness request. A string map
 * carries deviceType and purpose, and controlParam is a JSON string that Gson makes from a nested
 * map of gateway MAC, device MAC and an actions map. Here controlType is COLOR_CONTROL, and the
 * actions carry the red, green and blue channels along with the model and the brightness.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

import java.util.HashMap

class SetLampColorRequest(
    private val repo: DeviceRepo,
    private val gatewayMac: String,
    private val device: Device,
    private val lightModel: String,
    private val red: String,
    private val green: String,
    private val blue: String,
    private val brightness: String,
) {

    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        val param = HashMap<String, String>()
        param["deviceType"] = "DuoCaiDeng_0FAA0B02"
        param["purpose"] = "CONTROL"

        val colorParam = HashMap<String, Any>()
        colorParam["controlType"] = "COLOR_CONTROL"
        colorParam["gatewayMac"] = gatewayMac
        // The !! throws NullPointerException when zigbeeMac is null, before anything reaches
        // cmdDeal.
        colorParam["deviceMac"] = device.zigbeeMac!!

        val modelParam = HashMap<String, Any>()
        modelParam["lightModel"] = lightModel
        // Channels are strings passed through unchecked, so Gson writes them as JSON strings: red
        // "255" becomes "red":"255", not a number.
        modelParam["red"] = red
        modelParam["green"] = green
        modelParam["blue"] = blue
        modelParam["lighteness"] = brightness
        modelParam["delayedTime"] = "0"
        modelParam["timeExpand"] = "0"

        colorParam["actions"] = modelParam

        param["controlParam"] = Gson().toJson(colorParam)
        repo.deviceApi.cmdDeal(param)
    }
}
