/*
 * Sends an air-conditioner code and brand as a JSON property string to the device's server record,
 * then writes that same JSON into the local device row.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope

import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

suspend fun CoroutineScope.updateProperty(
    deviceApi: DeviceApiService,
    deviceDao: DeviceDao,
    brand: String,
    acCode:Int,
    device: Device

) = easyRequest {
    val hstr: MutableMap<String, Any> = HashMap()
    hstr["acCode"] = acCode
    // The brand is stored with a fixed suffix appended.
    hstr["brand"] =  brand+"空调"
    val json = Gson().toJson(hstr)

    // The same JSON string goes to the server and, on success, to the local store.
    val baseResponse= deviceApi.updateDuration(json, device.id)
    // keep the local copy in sync only when the server accepted the change
    if (baseResponse.success) {
        deviceDao.updateLocalProperty(device.id, json)
    }
    baseResponse
}
