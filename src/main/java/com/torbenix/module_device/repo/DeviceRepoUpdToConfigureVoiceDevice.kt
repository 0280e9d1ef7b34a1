/*
 * Builds a request map that binds a voice device's virtual entry to a target device, translating
 * the caller's type into a virtualType value before calling deviceApi.updToConfigureVoiceDevice.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.service_device.db.entity.Device

import java.util.HashMap

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.updToConfigureVoiceDevice(
    voiceVirtual: VoiceVirtual,
    device: Device,
    endDevice: Device,
    type: String
) = coroutineScope {
    easyRequest {
        val map = HashMap<String, String>()
        map["id"] = voiceVirtual.id.toString()
        map["voiceId"] = device.id
        map["endDeviceId"] = endDevice.id
        // Only three type strings map to a value; any other type, such as "switch", is sent as an
        // empty virtualType.
        val virtualType = when (type) {
            "intelligence" -> "intelligentLamp"
            "dimming" -> "dimmingLamp"
            "curtain" -> "curtain"
            else -> ""
        }
        map["virtualType"] = virtualType
        deviceApi.updToConfigureVoiceDevice(map)
    }
}
