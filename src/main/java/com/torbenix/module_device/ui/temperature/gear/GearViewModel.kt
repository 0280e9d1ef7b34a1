/*
 * Sends a device's gear value to the server and writes it as "duration" into the locally stored
 * property JSON.
 */
package com.torbenix.module_device.ui.temperature.gear

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import pers.dpal.common.net.BaseResponse

class GearViewModel : DeviceDetailViewModel() {

    suspend fun updateRemoteGear(deviceId: String, gearValue: Int): BaseResponse<String> {
        return deviceRepo.updateRemoteGear(deviceId, gearValue)
    }

    suspend fun updateLocalProperty(deviceId: String, gearValue: Int) {
        // Only the duration is replaced; the other stored settings (colour etc.) stay.
        val stored = deviceRepo.fetchLocalDeviceNotFlow(deviceId).property
        // Text that cannot be parsed, or is not a JSON object, is replaced by an empty object, so
        // only "duration" is stored then; for example, 3 is stored as the string "3".
        val property = runCatching { JsonParser.parseString(stored).asJsonObject }.getOrNull() ?: JsonObject()
        property.addProperty("duration", gearValue.toString())
        deviceRepo.updateLocalProperty(deviceId, property.toString())
    }
}
