/*
 * Builds an infrared control command that deletes one timed task on a device, sends it through the
 * device API and returns that call's result.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlReq
import com.torbenix.module_device.entity.blbean.InfraredActions
import com.torbenix.module_device.entity.blbean.InfraredEntity
import com.torbenix.service_device.db.entity.Device

internal suspend fun DeviceRepo.deleteTimedTaskDeviceRequest(device: Device, number: Int) = run {
    val e = InfraredEntity()
    e.deviceId = device.id
    e.purpose = "CONTROL"
    val control = ControlReq()
    control.controlType = "DeleteTimedTask"
    val action = InfraredActions()
    // The number passed in becomes the task index the device deletes.
    action.taskIndex = number
    control.actions = action
    e.controlParam = control
    deviceApi.cmdInfraredDeviceDeal(e)
}
