/*
 * Sets a central air conditioner's mode. It maps a two-character mode code to a modeState name,
 * puts it with acAddress into a typed JcSwitchEntity addressed to zhudeviceId, and sends it via
 * cmdDeviceDeal.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * 中央空调模式
 */
internal suspend fun DeviceRepo.setCenterAcModeRequest(
    scope: CoroutineScope,
    zhudeviceId: String,
    acAddress: String,
    mode: String
): BaseResponse<String> = scope.easyRequest {
    val jcBean = JcSwitchEntity()
    jcBean.deviceId = zhudeviceId
    jcBean.purpose = "CONTROL"
    val controlParam = ControlParamBean()
    val actions = Actions()
    // acAddress selects the unit behind the device given by zhudeviceId.
    actions.acAddress = acAddress
    // For example, "02" gives DEHUMIDIFICATION; any code other than 01, 02, 04 or 08 leaves
    // modeState unset, and the request is still sent.
    if (mode == "01") actions.modeState = "COLD"
    else if (mode == "02")  actions.modeState = "DEHUMIDIFICATION"
    else if (mode == "04")  actions.modeState = "WIND"
    else if (mode == "08")  actions.modeState = "HEAT"
    controlParam.controlType = "SetModeRequest"
    controlParam.actions = actions
    jcBean.controlParam = controlParam

    deviceApi.cmdDeviceDeal(jcBean)
}
