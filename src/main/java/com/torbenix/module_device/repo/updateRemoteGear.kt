/*
 * Sends a gear value to the server as the "duration" property of a device.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.net.DeviceApiService
import com.google.gson.Gson

import java.util.HashMap

suspend fun    updateRemoteGear( deviceApi: DeviceApiService,deviceId:String,gearValue:Int
): BaseResponse<String> {

    val hstr: MutableMap<String, Any> = HashMap()
    // Produces JSON like {"duration":3} for gear 3.
    hstr["duration"] = gearValue
    val json = Gson().toJson(hstr)
    return deviceApi.updateDuration(json,deviceId)
}
