/*
 * Turns one device on or off by sending a control command through the device command endpoint.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device

// 空调开关
internal suspend fun DeviceRepo.airConditionerSwitchRequest(
    device: Device,
    status: Boolean
): BaseResponse<String> {
    val jcSwitchEntity = JcSwitchEntity()
    jcSwitchEntity.deviceId = device.id
    jcSwitchEntity.purpose = "CONTROL"
    val controlParamBean = ControlParamBean()
    // true maps to TurnOnRequest and false to TurnOffRequest; actions is left unset, unlike in the
    // temperature request.
    controlParamBean.controlType = if (status) "TurnOnRequest" else "TurnOffRequest"
    jcSwitchEntity.controlParam = controlParamBean
    val response = deviceApi.cmdDeviceDeal(jcSwitchEntity)
    return response
}
