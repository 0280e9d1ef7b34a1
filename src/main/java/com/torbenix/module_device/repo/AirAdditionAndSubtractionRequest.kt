/*
 * Sends a set-temperature control command for one device through the device command endpoint and
 * returns the server's response.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device

//空调温度的加减
internal suspend fun DeviceRepo.airAdditionAndSubtractionRequest(
    device: Device,
    targetTemperature: Double
): BaseResponse<String> {
    val jcSwitchEntity = JcSwitchEntity()
    jcSwitchEntity.deviceId = device.id
    // This uses the same CONTROL envelope as the on/off request; only controlType and actions
    // differ.
    jcSwitchEntity.purpose = "CONTROL"
    val controlParamBean = ControlParamBean()
    val action = Actions()
    // The target is passed on as given, for example 26.5, with no clamping or rounding.
    action.targetTemperature = targetTemperature
    controlParamBean.controlType = "SetTemperatureRequest"
    controlParamBean.actions = action
    jcSwitchEntity.controlParam = controlParamBean

    return deviceApi.cmdDeviceDeal(jcSwitchEntity)
}
