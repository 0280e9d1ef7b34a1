/*
 * Builds a CONTROL request for the AC unit at acAddress under the device zhudeviceId and sends it
 * with cmdDeviceDeal; open picks TurnOnRequest, otherwise TurnOffRequest. No local data changes.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity

/**
 * As switchOpenorCloseDeal, for a central AC gateway known only by its device id.
 */
suspend fun switchOpenorCloseByIdDeal(
    repo: DeviceRepo,
    zhudeviceId: String,
    acAddress: String,
    open: Boolean
) = repo.deviceApi.cmdDeviceDeal(JcSwitchEntity().apply {
    deviceId = zhudeviceId
    purpose = "CONTROL"
    controlParam = ControlParamBean().apply {
        actions = Actions().apply { this.acAddress = acAddress }
        controlType = if (open) "TurnOnRequest" else "TurnOffRequest"
    }
})
