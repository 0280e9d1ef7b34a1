/*
 * Builds a JcSwitchEntity command that turns a device on or off and sends it through
 * repo.sceneApi.cmdDeviceDeal inside easyRequest, as a CoroutineScope extension run from a
 * coroutine.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.airConditionerSwitchRequest(repo: SceneRepo, device: Device,
                                                       switch:Boolean) = easyRequest {
    with(JcSwitchEntity()) {
        deviceId = device.id
        purpose="GET"
        controlParam = ControlParamBean().apply {
            // true gives "TurnOnRequest" and false gives "TurnOffRequest"; no other controlType
            // can be set here.
            controlType = if (switch) {
                "TurnOnRequest"
            }else{
                "TurnOffRequest"
            }
        }
       repo.sceneApi.cmdDeviceDeal(this)
    }
}
