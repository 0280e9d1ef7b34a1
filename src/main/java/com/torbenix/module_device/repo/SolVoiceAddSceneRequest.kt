/*
 * Links a scene to the voice device by putting the device id, the target scene id and the spoken
 * number into a flat string map posted by solVoiceAddScene.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device

class SolVoiceAddSceneRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val sceneId: String,
    private val number: String
) {
    suspend operator fun invoke() = run {
        val map = hashMapOf<String, String>()
        map["voiceId"] = device.id
        map["endSceneId"] = sceneId
        map["voiceSceneNumber"] = number
        repo.deviceApi.solVoiceAddScene(map)
    }
}
