/*
 * Runs SolVoiceAddSceneRequest inside the given scope's easyRequest wrapper, building a new
 * request from the stored device, scene id and voice number on every call.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SolVoiceAddSceneAction(
    private val repo: DeviceRepo,
    private val device: Device,
    private val sceneId: String,
    private val number: String
) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        SolVoiceAddSceneRequest(repo, device, sceneId, number).invoke()
    }
}
