/*
 * Asks a device to update: sends a JcSwitchEntity with purpose CONTROL and control type "update",
 * carrying a newly created Actions object, through the device API's cmdDeviceDeal inside
 * easyRequest on the caller's scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal class SynchronizationDeviceAction(
  private val repo: DeviceRepo,
  private val device: Device
) {
    suspend fun execute(scope: CoroutineScope) = scope.easyRequest {
      val cmdDeviceDeal = JcSwitchEntity()
      cmdDeviceDeal.deviceId = device.id
      cmdDeviceDeal.purpose = "CONTROL"
      val controlParam = ControlParamBean()
      // No fields of Actions are set here, so the request carries only whatever Actions holds on
      // creation.
      val actions = Actions()
      controlParam.controlType = "update"
      controlParam.actions = actions
      cmdDeviceDeal.controlParam = controlParam
      // This uses the same endpoint as the curtain request; only the control parameters differ.
      repo.deviceApi.cmdDeviceDeal(cmdDeviceDeal)
    }
}
