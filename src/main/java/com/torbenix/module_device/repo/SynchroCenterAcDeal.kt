/*
 * Sends an update control command for a device through cmdDeviceDeal, with purpose CONTROL and a
 * default Actions object that carries no caller-supplied values.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device

suspend fun synchroCenterAcDeal(
    repo: DeviceRepo,
    mDevice: Device
) = repo.deviceApi.cmdDeviceDeal(JcSwitchEntity().apply {
    deviceId = mDevice.id
    purpose = "CONTROL"
    controlParam = ControlParamBean().apply {
        controlType = "update"
        actions = Actions()
    }
})
