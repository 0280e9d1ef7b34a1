/*
 * Scene panel button operations, each delegating to ScenePanelButtonRepo: a fetch whose buttons
 * are stored locally, a local stream the page observes, bind and unbind calls, and a config
 * command sent through the device's gateway. The fetch, bind and unbind results come back as
 * BaseResponse for the caller to check.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.intelligencescene

import com.torbenix.module_device.repo.ScenePanelButtonRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow

import pers.dpal.common.net.BaseResponse

class IntelligenceScenePanelViewModel : DeviceDetailViewModel() {
    private val scenePanelButtonRepo = ScenePanelButtonRepo.INSTANCE

    /**
     * Fetched buttons are saved locally; the page sees them through [observeScenePanelButtons].
     */
    suspend fun fetchScenePanelButtons(deviceId: String): BaseResponse<List<ScenePanelButton>> =
        scenePanelButtonRepo.fetchScenePanelButtons(deviceId)

    /**
     * Reads the stored buttons rather than the network, so it shows what the last fetch saved.
     */
    fun observeScenePanelButtons(deviceId: String): Flow<List<ScenePanelButton>> =
        scenePanelButtonRepo.fetchLocalScenePanelButtons(deviceId)

    suspend fun bindScenePanelButton(
        deviceId: String,
        sceneId: String,
        scenePanelButton: ScenePanelButton
    ): BaseResponse<ScenePanelButton> = scenePanelButtonRepo.bindScenePanelButton(deviceId, sceneId, scenePanelButton)

    suspend fun unbindScenePanelButton(scenePanelButton: ScenePanelButton): BaseResponse<Boolean> =
        scenePanelButtonRepo.unbindScenePanelButton(scenePanelButton)

    /**
     * The command goes through the device's own gateway.
     */
    suspend fun configScenePanelButton(device: Device, scene: Scene, scenePanelButton: ScenePanelButton) {
        // Both !! throw if the device has no gatewayId or its gateway is not in the local
        // database; nothing is sent then.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        scenePanelButtonRepo.configScenePanelButton(gateway, device, scene, scenePanelButton)
    }
}
