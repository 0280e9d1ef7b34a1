/*
 * Builds a CONTROL command of type CancelDelayRequest for one device and sends it through
 * deviceApi.cmdDeviceDeal. It copies duration from the device's stored property JSON, and
 * delayTime and setBrightness from its stored actions JSON, into the outgoing Actions.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

internal suspend fun DeviceRepo.cancelSendingDelayRequest(device: Device): BaseResponse<String> {
  val jcSwitchEntity = JcSwitchEntity()
  jcSwitchEntity.deviceId = device.id
  jcSwitchEntity.purpose = "CONTROL"
  val controlParamBean = ControlParamBean()
  controlParamBean.controlType="CancelDelayRequest"
  val actions = Actions()
  // Fall back to default-valued objects when the stored JSON is missing
  val action = Gson().fromJson(device.actions, DoubleColorTempAction::class.java) ?: DoubleColorTempAction()
  val property = Gson().fromJson(device.property, DoubleColorTempProperty::class.java) ?: DoubleColorTempProperty()
  // A field is copied only when its stored string is non-empty; otherwise the Actions default
  // stays. Non-numeric text makes toInt throw NumberFormatException.
  if(property.duration.isNotEmpty()){
    actions.duration = property.duration.toInt()
  }
  if(action.delayTime.isNotEmpty()){
    actions.delayTime = action.delayTime.toInt()
  }
  if(action.setBrightness.isNotEmpty()){
    // For example, a stored setBrightness of "80" is sent as the integer 80.
    actions.setBrightness = action.setBrightness.toInt()
  }
  controlParamBean.actions=actions;
  jcSwitchEntity.controlParam = controlParamBean
  return deviceApi.cmdDeviceDeal(jcSwitchEntity)
}
