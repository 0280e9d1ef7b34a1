/*
 * Sets a central air conditioner's temperature through an infrared gateway. It builds the same map
 * and JSON-string controlParam layout as the on/off request, with temp added to actions, and sends
 * it via deviceApi.cmdDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest
import java.util.HashMap

/**
 * 中央空调温度
 */
internal suspend fun DeviceRepo.setCenterACTempRequest(
    scope: CoroutineScope,
    gateway: String,
    device: Device,
    temp: String,
    centerAcCode: String
): BaseResponse<String> {
    return scope.easyRequest {
        val map = HashMap<String, String>()
        map["deviceType"] = "INFRARED"
        map["purpose"] = "CONTROL"

        val controlParam = HashMap<String, Any>()
        controlParam["controlType"] = "CENTRAL_AC_TEMP"

        controlParam["gatewayMac"] = gateway
        // zigbeeMac must be non-null, or !! throws before anything is sent.
        controlParam["deviceMac"] = device.zigbeeMac!!
        val actions = HashMap<String, String>()
        // temp is a String and is forwarded as given, with no parsing or bounds check.
        actions["temp"] = temp
        actions["centralAcCode"] = centerAcCode
        actions["controlState"] = "2"
        // Every temperature request carries mode "03" and controlState "2", whatever the unit's
        // current mode.
        actions["mode"] = "03"
        controlParam["actions"] = actions

        val controlParamJsonString = Gson().toJson(controlParam)
        map["controlParam"] = controlParamJsonString

        deviceApi.cmdDeal(map)
    }
}
