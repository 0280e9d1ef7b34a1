/*
 * Registers a lamp or curtain group as a virtual target of the voice device. It reuses the
 * solVoiceAddVirtual endpoint of the single-device request and puts the group id in endDeviceId.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group

class SolVoiceAddVirtualGroupRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val endGroup: Group,
    private val type: String
) {
    suspend operator fun invoke() = run {
        val map = hashMapOf<String, String>()
        map["voiceId"] = device.id
        map["endDeviceId"] = endGroup.id
        // Group type names carry a Group suffix, so "curtain" becomes "curtainGroup"; any unlisted
        // type sends an empty virtualType.
        map["virtualType"] = when (type) {
            "dimming" -> "dimmingLampGroup"
            "intelligence" -> "intelligentLampGroup"
            "curtain" -> "curtainGroup"
            else -> ""
        }
        repo.deviceApi.solVoiceAddVirtual(map)
    }
}
