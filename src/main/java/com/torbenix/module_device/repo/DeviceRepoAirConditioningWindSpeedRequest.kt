/*
 * Builds a CONTROL command of type SetFanSpeedRequest for one device and sends it through
 * deviceApi.cmdDeviceDeal, returning the response unchanged.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device

internal suspend fun DeviceRepo.airConditioningWindSpeedRequest(
  device: Device,
  model: String
): BaseResponse<String> {
  val jcSwitchEntity = JcSwitchEntity()
  jcSwitchEntity.deviceId = device.id
  jcSwitchEntity.purpose = "CONTROL"
  val controlParamBean = ControlParamBean()
  val actions = Actions()
  // The model string is sent as fanSpeed, not windRankState, which is the only field that sets
  // this request apart from the partner variant.
  actions.fanSpeed = model
  controlParamBean.controlType="SetFanSpeedRequest"
  controlParamBean.actions=actions;
  jcSwitchEntity.controlParam = controlParamBean
  return deviceApi.cmdDeviceDeal(jcSwitchEntity)
}
