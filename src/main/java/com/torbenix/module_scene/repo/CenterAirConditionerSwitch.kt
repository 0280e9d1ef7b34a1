/*
 * Turns one central air conditioner unit on or off by sending a single command through
 * repo.sceneApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.centerAirConditionerSwitch(
    repo: SceneRepo,
    mDevice: Device,
    device: Device,
    isOn: Boolean
) = easyRequest {
    repo.sceneApi.cmdDeviceDeal(JcSwitchEntity().apply {
        // The command goes to mDevice, while device only supplies the unit's centralAcCode, so the
        // two Device arguments play different roles.
        deviceId = mDevice.id
        purpose = "GET"
        controlParam = ControlParamBean().also {
            // For example, isOn = false sends TurnOffRequest.
            it.controlType = if (isOn) "TurnOnRequest" else "TurnOffRequest"
            it.actions = Actions().apply {
                acAddress = device.centralAcCode
            }
        }
    })
}
