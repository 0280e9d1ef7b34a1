/*
 * Sends one "setAll" command that sets a device's mode, temperature and fan speed together,
 * building the Actions payload from three strings and passing the entity to
 * repo.sceneApi.cmdDeviceDeal within easyRequest.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.airConditioningPartnerAllRequest(repo: SceneRepo, device: Device,
                                                            mode:String, temp:String, fanSpeed:String) = easyRequest {
    with(JcSwitchEntity()) {
        deviceId = device.id
        purpose="GET"
        controlParam = ControlParamBean().apply {
            actions = Actions().apply {
                // Parameters land in differently named fields: mode goes to modeState, temp to
                // temperature and fanSpeed to windRankState, each passed through unchanged.
                modeState = mode
                temperature = temp
                windRankState = fanSpeed
            }
            controlType = "setAll"

        }
       repo.sceneApi.cmdDeviceDeal(this)
    }
}
