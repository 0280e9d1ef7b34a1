/*
 * Builds a CONTROL command of type SetFanSpeedRequest for one device and sends it through
 * deviceApi.cmdDeviceDeal, returning the response as is.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device

internal suspend fun DeviceRepo.airConditioningPartnerWindSpeedRequest(
  device: Device,
  speed: String
): BaseResponse<String> {
  val jcSwitchEntity = JcSwitchEntity()
  jcSwitchEntity.deviceId = device.id
  jcSwitchEntity.purpose = "CONTROL"
  val controlParamBean = ControlParamBean()
  val actions = Actions()
  // The speed goes into windRankState, whereas airConditioningWindSpeedRequest sends the same
  // control type with fanSpeed set instead.
  actions.windRankState = speed
  controlParamBean.controlType="SetFanSpeedRequest"
  controlParamBean.actions=actions;
  jcSwitchEntity.controlParam = controlParamBean
  return deviceApi.cmdDeviceDeal(jcSwitchEntity)
}
