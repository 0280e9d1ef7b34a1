/*
 * Builds a string map that links a voice scene and its voice device to a target scene and scene
 * number. It then passes the map to deviceApi.updSolVoicePutScene inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.service_device.db.entity.Device

import java.util.HashMap

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.updSolVoicePutSceneDeal(
    voiceScene: VoiceScene,
    device: Device,
    sceneId: String,
    number: String
) = coroutineScope {
    easyRequest {
        val map = HashMap<String, String>()
        // A null voice scene id is sent as an empty string rather than being left out.
        map["id"] = voiceScene.id ?: ""
        map["voiceId"] = device.id
        map["endSceneId"] = sceneId
        map["voiceSceneNumber"] = number
        deviceApi.updSolVoicePutScene(map)
    }
}
