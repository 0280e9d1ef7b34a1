/*
 * Builds a typed control entity for a device and sends it through cmdDeviceDeal, switching it on
 * or off at the given acAddress.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device

suspend fun switchOpenorCloseDeal(
    repo: DeviceRepo,
    mdevice: Device,
    acAddress: String,
    open: Boolean
) = repo.deviceApi.cmdDeviceDeal(JcSwitchEntity().apply {
    deviceId = mdevice.id
    purpose = "CONTROL"
    controlParam = ControlParamBean().apply {
        actions = Actions().apply {
            this.acAddress = acAddress
        }
        // true maps to TurnOnRequest, false to TurnOffRequest.
        controlType = if (open) "TurnOnRequest" else "TurnOffRequest"
    }
})
