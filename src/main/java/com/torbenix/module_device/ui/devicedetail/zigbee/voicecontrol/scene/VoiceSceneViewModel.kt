/*
 * Gives the voice scene screen its data as flows. The remote scene list for a voice id comes from
 * the inherited device repository, and single scenes come from the local store of the scene panel
 * repository.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.scene

import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.repo.ScenePanelButtonRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_scene.db.entity.Scene

import pers.dpal.common.net.BaseResponse

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class VoiceSceneViewModel : DeviceDetailViewModel() {
    private val scenePanelButtonRepo = ScenePanelButtonRepo.INSTANCE
    /**
     * The flow is cold, so each collection makes a fresh request and emits exactly one response.
     */
    fun getSolVoiceSceneList(voiceId: String): Flow<BaseResponse<List<VoiceScene>>> = flow {
        emit(deviceRepo.getSolVoiceSceneList(voiceId))
    }




    /**
     * Returns the repository's flow unchanged, which emits null for a missing scene.
     */
    fun getfetchScene(sceneId: String): Flow<Scene?> = scenePanelButtonRepo.fetchLocalScene(sceneId)

}
