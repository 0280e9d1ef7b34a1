/*
 * Sets a device's brightness and colour temperature. Values stored as JSON on the Device are
 * parsed, packed with both MACs into a JSON controlParam string, and sent through
 * deviceApi.cmdDeal.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import android.util.Log
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

suspend fun DeviceRepo.brightnessColorTempCommand(
    gatewayMac: String,
    device: Device
): BaseResponse<String> {
    val map = HashMap<String, String>()
    map["deviceType"]="ShuangSeWen_0FAA0D02"
    map["purpose"]="CONTROL"
    val hashMap = HashMap<String, Any>()
    hashMap["controlType"]="SetBrightnessAndColorTemperaturePercentageRequest"
    hashMap["gatewayMac"]=gatewayMac
    // The non-null assertion throws if the device has no zigbeeMac, before any request is sent.
    hashMap["deviceMac"]=device.zigbeeMac!!
    //设置actions
    val actions = HashMap<String,Int>()
    // Gson returns null for null or empty JSON, so default objects are used when the device has no
    // stored actions or property.
    val doubleColorTempAction: DoubleColorTempAction =
        Gson().fromJson(device.actions, DoubleColorTempAction::class.java)
            ?: DoubleColorTempAction()
    val doubleColorTempProperty: DoubleColorTempProperty =
        Gson().fromJson(device.property, DoubleColorTempProperty::class.java)
            ?: DoubleColorTempProperty()
    actions["duration"]=doubleColorTempProperty.duration.toInt()
    actions["setBrightness"]=doubleColorTempAction.setBrightness.toInt()
    actions["setColorTemperature"]=doubleColorTempAction.setColorTemperature.toInt()
    hashMap["actions"]=actions
    // controlParam travels as a JSON string nested inside a flat string map, not as a nested
    // object.
    val controlParamToJson = Gson().toJson(hashMap)
    map["controlParam"]=controlParamToJson
    Log.d("controlColorLuim: ",map.toString())
    return deviceApi.cmdDeal(map)
}
