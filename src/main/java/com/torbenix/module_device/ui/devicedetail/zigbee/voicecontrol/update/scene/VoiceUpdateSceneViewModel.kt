/*
 * Wraps three DeviceRepo voice-scene calls (add, update, delete) in cold flows that each emit the
 * single BaseResponse the repo returns. It also passes through a local Scene lookup from
 * ScenePanelButtonRepo. Nothing is requested until a caller collects a flow, and collecting the
 * same flow again repeats the repo call.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.ScenePanelButtonRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class VoiceUpdateSceneViewModel: ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE
    private val scenePanelButtonRepo = ScenePanelButtonRepo.INSTANCE

    /**
     * The repo call runs inside the flow block, so it runs on the collector's coroutine. The
     * suspend modifier is not what starts the work.
     */
    suspend fun solVoiceAddScene(device: Device, sceneId: String, number: String): Flow<BaseResponse<String>> =
        flow { emit(deviceRepo.solVoiceAddScene(device, sceneId, number)) }

    suspend fun updSolVoicePutScene(voiceScene: VoiceScene, device: Device, sceneId: String, number: String): Flow<BaseResponse<String>> =
        flow { emit(deviceRepo.updSolVoicePutScene(voiceScene, device, sceneId, number)) }

    suspend fun deleteSolVoiceDelScene(id: String): Flow<BaseResponse<String>> =
        flow { emit(deviceRepo.deleteSolVoiceDelScene(id)) }

    /**
     * Returns the repo's flow as it is, with no wrapping. It emits null when no local Scene
     * matches sceneId.
     */
    fun getfetchScene(sceneId: String): Flow<Scene?> = scenePanelButtonRepo.fetchLocalScene(sceneId)

}
