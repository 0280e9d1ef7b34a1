/*
 * Sends a set-temperature request for a device through cmdDeviceDeal, inside easyRequest, and
 * returns what that call produces. The request is a JcSwitchEntity marked as a control action,
 * carrying one Actions object with only the temperature filled in.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.CoroutineScope

import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

//设置空调伙伴的温度
suspend  fun CoroutineScope.voiceAirConditioningPartnerAdditionAndSubtraction(
    deviceApi: DeviceApiService,device: Device, targetTemperature: String
) = easyRequest {
    val jcSwitchEntity = JcSwitchEntity()
    jcSwitchEntity.deviceId=device.id;
    jcSwitchEntity.purpose="CONTROL";
    val controlParamBean = ControlParamBean()
    val actions = Actions()
    // The target temperature string is passed on as given, without parsing or range checks.
    actions.temperature=targetTemperature
    controlParamBean.controlType="SetTemperatureRequest"
    controlParamBean.actions=actions
    jcSwitchEntity.controlParam=controlParamBean
    deviceApi.cmdDeviceDeal(jcSwitchEntity)
}
