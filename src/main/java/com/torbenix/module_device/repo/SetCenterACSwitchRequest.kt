/*
 * Switches a central air conditioner on or off through an infrared gateway. It builds a flat
 * string map whose controlParam entry is itself a JSON string, then posts the map with
 * deviceApi.cmdDeal inside easyRequest and returns the BaseResponse.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest
import java.util.HashMap

/**
 * 中央空调开关
 */
internal suspend fun DeviceRepo.setCenterACSwitchRequest(
    scope: CoroutineScope,
    isOpen: Boolean,
    gateway: String,
    device: Device,
    centerAcCode: String
): BaseResponse<String> {
    return scope.easyRequest {
        val map = HashMap<String, String>()
        map["deviceType"] = "INFRARED"
        map["purpose"] = "CONTROL"

        val controlParam = HashMap<String, Any>()
        // isOpen true gives CENTRAL_AC_OPEN and false gives CENTRAL_AC_CLOSE.
        controlParam["controlType"] = if (isOpen) "CENTRAL_AC_OPEN" else "CENTRAL_AC_CLOSE"

        controlParam["gatewayMac"] = gateway
        // zigbeeMac must be set; a null value makes !! throw before any request is sent.
        controlParam["deviceMac"] = device.zigbeeMac!!
        val actions = HashMap<String, String>()
        actions["centralAcCode"] = centerAcCode
        actions["controlState"] = "2"
        controlParam["actions"] = actions
        // The outer map holds only String values, so controlParam and its nested actions map are
        // serialised together into one JSON string.
        val controlParamJsonString = Gson().toJson(controlParam)
        map["controlParam"] = controlParamJsonString

        deviceApi.cmdDeal(map)
    }
}
