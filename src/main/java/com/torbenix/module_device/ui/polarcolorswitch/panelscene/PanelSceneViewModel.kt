package com.torbenix.module_device.ui.polarcolorswitch.panelscene

import com.torbenix.module_device.repo.ScenePanelButtonRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.flow.MutableStateFlow
import pers.dpal.common.net.BaseResponse

class PanelSceneViewModel : DeviceDetailViewModel() {
    private val buttonRepo = ScenePanelButtonRepo.INSTANCE

    /** The panel's buttons as stored in Room; filled by [fetchScenePanelButtons]. */
    val scenePanelButtons = MutableStateFlow<List<ScenePanelButton>>(emptyList())

    /** Loads the bindings from the cloud into Room, then follows Room. */
    suspend fun fetchScenePanelButtons(deviceId: String) {
        buttonRepo.fetchScenePanelButtons(deviceId)
        buttonRepo.fetchLocalScenePanelButtons(deviceId).collect { scenePanelButtons.value = it }
    }

    suspend fun bindScenePanelButton(deviceId: String, sceneId: String, button: ScenePanelButton): BaseResponse<ScenePanelButton> =
        buttonRepo.bindScenePanelButton(deviceId, sceneId, button)

    suspend fun unbindScenePanelButton(button: ScenePanelButton): BaseResponse<Boolean> =
        buttonRepo.unbindScenePanelButton(button)

    /** Writes the binding into the panel itself, through its gateway. */
    suspend fun configScenePanelButton(device: Device, scene: Scene, button: ScenePanelButton) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId ?: return) ?: return
        buttonRepo.configScenePanelButton(gateway, device, scene, button)
    }
}
