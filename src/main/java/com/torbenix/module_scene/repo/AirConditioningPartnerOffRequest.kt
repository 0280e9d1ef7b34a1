/*
 * Builds and sends an on/off command for a device through repo.sceneApi.cmdDeviceDeal inside
 * easyRequest, where the switch flag chooses either direction.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.airConditioningPartnerOffRequest(repo: SceneRepo, device: Device,
                                                            switch:Boolean) = easyRequest {
    with(JcSwitchEntity()) {
        deviceId = device.id
        purpose="GET"
        controlParam = ControlParamBean().apply {
            // true sends "TurnOnRequest" and false sends "TurnOffRequest", the same controlType
            // values that airConditionerSwitchRequest uses.
            controlType = if (switch) {
                "TurnOnRequest"
            } else {
                "TurnOffRequest"
            }

        }
       repo.sceneApi.cmdDeviceDeal(this)
    }
}
