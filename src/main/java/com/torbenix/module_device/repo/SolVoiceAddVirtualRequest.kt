/*
 * Registers one device as a virtual target of the voice device by posting the voice id, the target
 * id and a server-side virtual type through solVoiceAddVirtual.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

class SolVoiceAddVirtualRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val endDevice: Device,
    private val type: String
) {
    suspend operator fun invoke() = run {
        val map = hashMapOf<String, String>()
        map["voiceId"] = device.id
        map["endDeviceId"] = endDevice.id
        // Maps the caller's type to its server value, so "dimming" becomes "dimmingLamp";
        // "curtain" passes unchanged and unknown types become an empty string.
        map["virtualType"] = when (type) {
            "dimming" -> "dimmingLamp"
            "intelligence" -> "intelligentLamp"
            "curtain" -> "curtain"
            else -> ""
        }
        repo.deviceApi.solVoiceAddVirtual(map)
    }
}
