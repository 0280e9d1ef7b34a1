/*
 * Sends the same start and end ids and type strings as addRelationWork, but through
 * deviceApi.addRelationPartner inside easyRequest.
 */
package com.torbenix.module_device.repo

import android.util.Log
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest
import java.util.HashMap

suspend fun DeviceRepo.addRelationPartnerWork(
    startDevice: Device,
    endDevice: Device
) = coroutineScope {
    easyRequest {
        val map = HashMap<String, String>()
        map["startDeviceId"] = startDevice.id
        // The log tag matches addRelationWork, so both requests log under one tag.
        Log.d("addRelation: ",startDevice.id.toString())
        // Both types go through DeviceUtil.getDeviceTypeString, keeping the map all strings.
        map["startDeviceType"] = DeviceUtil.getDeviceTypeString(startDevice.type)
        map["endDeviceId"] = endDevice.id
        Log.d("addRelation: ",endDevice.id.toString())
        map["endDeviceType"] = DeviceUtil.getDeviceTypeString(endDevice.type)
        deviceApi.addRelationPartner(map)
    }
}
