/*
 * Sends a CONTROL command with control type CancelTimeEffectivePassword for the given device
 * through cmdDeviceDeal, wrapped in easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.invitationShareCancel(deviceApi: DeviceApiService,device: Device) = easyRequest {
    val list = JcSwitchEntity()
    list.deviceId = device.id
    list.purpose="CONTROL"
    val paramBean = ControlParamBean()
    // An Actions instance is attached with no fields set, so only the control type marks what this
    // command does.
    val actions = Actions()
    paramBean.actions = actions
    paramBean.controlType = "CancelTimeEffectivePassword"
    list.controlParam = paramBean
    deviceApi.cmdDeviceDeal(list)
}
