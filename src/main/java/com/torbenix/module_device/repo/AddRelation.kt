/*
 * Sends two device ids and their type strings to deviceApi.addRelation inside easyRequest, so the
 * start and end devices are linked on the server.
 */
package com.torbenix.module_device.repo

import android.util.Log
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest
import java.util.HashMap

suspend fun DeviceRepo.addRelationWork(
    startDevice: Device,
    endDevice: Device
) = coroutineScope {
    easyRequest {
        // The request body is a flat string map; each device gives its id and type.
        val map = HashMap<String, String>()
        map["startDeviceId"] = startDevice.id
        Log.d("addRelation: ",startDevice.id.toString())
        // Types are sent as the strings DeviceUtil.getDeviceTypeString returns.
        map["startDeviceType"] = DeviceUtil.getDeviceTypeString(startDevice.type)
        map["endDeviceId"] = endDevice.id
        Log.d("addRelation: ",endDevice.id.toString())
        map["endDeviceType"] = DeviceUtil.getDeviceTypeString(endDevice.type)
        deviceApi.addRelation(map)
    }
}
