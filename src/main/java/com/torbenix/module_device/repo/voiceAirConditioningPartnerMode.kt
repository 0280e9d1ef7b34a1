/*
 * Sends a set-mode request for a device through cmdDeviceDeal and returns the server response. The
 * mode string goes unchanged into Actions, wrapped with controlType "SetModeRequest".
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.service_device.db.entity.Device

//设置空调伙伴的模式
suspend  fun voiceAirConditioningPartnerMode(
    deviceApi: DeviceApiService,device: Device, model: String
): BaseResponse<String> {
    val jcSwitchEntity = JcSwitchEntity()
    jcSwitchEntity.deviceId=device.id;
    jcSwitchEntity.purpose="CONTROL";
    val controlParamBean = ControlParamBean()
    val actions = Actions()
    // Only the mode field is filled in; all other Actions fields stay at their defaults.
    actions.mode=model
    controlParamBean.controlType="SetModeRequest"
    controlParamBean.actions=actions
    jcSwitchEntity.controlParam=controlParamBean
   return deviceApi.cmdDeviceDeal(jcSwitchEntity)
}
