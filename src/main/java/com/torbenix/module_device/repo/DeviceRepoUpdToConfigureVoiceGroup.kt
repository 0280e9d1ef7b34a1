/*
 * Works like the single-device configuration but targets a group: the group's id goes under
 * endDeviceId, and the type maps to group variants sent through the same
 * deviceApi.updToConfigureVoiceDevice call.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group

import java.util.HashMap

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.updToConfigureVoiceGroup(
    voiceVirtual: VoiceVirtual,
    device: Device,
    endGroup: Group,
    type: String
) = coroutineScope {
    easyRequest {
        val map = HashMap<String, String>()
        map["id"] = voiceVirtual.id.toString()
        map["voiceId"] = device.id
        map["endDeviceId"] = endGroup.id
        // For example, "dimming" becomes "dimmingLampGroup"; an unrecognised type falls back to an
        // empty string.
        val virtualType = when (type) {
            "intelligence" -> "intelligentLampGroup"
            "dimming" -> "dimmingLampGroup"
            "curtain" -> "curtainGroup"
            else -> ""
        }
        map["virtualType"] = virtualType
        deviceApi.updToConfigureVoiceDevice(map)
    }
}
