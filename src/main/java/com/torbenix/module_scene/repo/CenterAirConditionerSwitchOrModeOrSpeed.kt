/*
 * Sends one setAll command that sets a central air conditioner unit's mode, wind speed and
 * temperature together, through repo.sceneApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_scene.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.centerAirConditionerSwitchOrModeOrSpeed(
    repo: SceneRepo,
    mDevice: Device,
    device: Device,
    mode: String,
    speed: String,
    temp: String
) = easyRequest {
    repo.sceneApi.cmdDeviceDeal(JcSwitchEntity().apply {
        // As in the on/off call, mDevice receives the command and device's centralAcCode picks the
        // unit.
        deviceId = mDevice.id
        purpose = "GET"
        controlParam = ControlParamBean().also {
            it.controlType = "setAll"
            it.actions = Actions().apply {
                acAddress = device.centralAcCode
                // All three values are passed on as given strings, unconverted and unchecked.
                modeState = mode
                windRankState = speed
                temperature = temp
            }
        }
    })
}
