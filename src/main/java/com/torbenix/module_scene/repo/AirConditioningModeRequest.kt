/*
 * Sends a mode change for a device: the model string goes into Actions.mode under controlType
 * "SetModeRequest", and the entity is passed to repo.sceneApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.airConditioningModeRequest(repo: SceneRepo, device: Device,
                                                      model:String) = easyRequest {
    with(JcSwitchEntity()) {
        deviceId = device.id
        purpose="GET"
        controlParam = ControlParamBean().apply {
            actions = Actions().apply {
                mode = model
            }
            controlType = "SetModeRequest"

        }
       // As the last expression of the with block, this call's result is what the easyRequest
       // block yields.
       repo.sceneApi.cmdDeviceDeal(this)
    }
}
