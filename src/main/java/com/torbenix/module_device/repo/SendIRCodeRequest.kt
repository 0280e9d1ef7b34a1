/*
 * Sends a stored infrared code through a gateway by building plain string maps instead of typed
 * beans. The control parameters are nested into the outer map as a JSON string, and that map is
 * passed to deviceApi.cmdDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun DeviceRepo.sendIRCode(device: Device, gatewayMac: String, code: String) = coroutineScope {
    easyRequest {
        val helpEntity: MutableMap<String, String> = HashMap()
        helpEntity["deviceType"] = "INFRARED"
        helpEntity["purpose"] = "CONTROL"
        val helpParamBean: MutableMap<String, Any> = HashMap()
        helpEntity["deviceId"] = device.id
        helpParamBean["controlType"] = "INFRARED_SEND"
        helpParamBean["gatewayMac"] = gatewayMac
        // The !! throws NullPointerException when the device has no zigbeeMac, so cmdDeal is never
        // reached.
        helpParamBean["deviceMac"] = device.zigbeeMac!!
        val helpActions: MutableMap<String, Any> = HashMap()
        helpActions["studyNumber"] = code
        helpParamBean["actions"] = helpActions
        // controlParam is sent as a JSON text inside the map, e.g.
        // {"controlType":"INFRARED_SEND","actions":{"studyNumber":code},...}, in HashMap key
        // order.
        val strParam = Gson().toJson(helpParamBean)
        helpEntity["controlParam"] = strParam
        deviceApi.cmdDeal(helpEntity)
    }
}
