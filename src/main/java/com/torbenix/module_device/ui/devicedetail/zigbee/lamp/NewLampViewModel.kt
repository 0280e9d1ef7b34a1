/*
 * Forwards the colour lamp's requests to the device repository, mostly returning the raw
 * BaseResponse. The one local change is updateLocalProperty, which merges a new duration into the
 * stored property JSON. queryDevicedelaytime returns only the response's data, which is null when
 * there is none.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp

import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.net.BaseResponse

/**
 * Shared by the colour lamp's pages (colour, gear, delay-off).
 */
class NewLampViewModel : DeviceDetailViewModel() {

    suspend fun newLampOpenColor(device: Device, red: Int, green: Int, blue: Int): BaseResponse<String> {
        return deviceRepo.setNewLampOpenColor(device, red, green, blue)
    }

    suspend fun updateRemoteGear(deviceId: String, gearValue: Int): BaseResponse<String> {
        return deviceRepo.updateRemoteGear(deviceId, gearValue)
    }

    suspend fun updateLocalProperty(deviceId: String, gearValue: Int) {
        // Only the duration is replaced; the other stored settings (colour etc.) stay.
        val stored = deviceRepo.fetchLocalDeviceNotFlow(deviceId).property
        // Empty, malformed or non-object stored text falls back to a new object instead of
        // throwing. For example, {"color":"red"} with gear 3 becomes
        // {"color":"red","duration":"3"}.
        val property = runCatching { JsonParser.parseString(stored).asJsonObject }.getOrNull() ?: JsonObject()
        property.addProperty("duration", gearValue.toString())
        deviceRepo.updateLocalProperty(deviceId, property.toString())
    }

    suspend fun getAllHomeScene(homeId: String?): Flow<List<Scene>> {
        // A null home id is queried as an empty string.
        return deviceRepo.fetchLocalScene(homeId ?: "")
    }

    suspend fun queryDevicedelaytime(gatewayMac: String): DelayedDeviceBean? {
        return deviceRepo.queryDevicedelaytime(gatewayMac).dataObject
    }

    suspend fun requestDelayInterface(device: Device, delayTime: Int): BaseResponse<String> {
        return deviceRepo.requestDelayLampInterface(device, delayTime)
    }

    suspend fun cancelSendingDelay(device: Device): BaseResponse<String> {
        return deviceRepo.cancelSendingDelayLamp(device)
    }
}
