/*
 * Turns one timed task of a device on or off. It builds an InfraredEntity request with purpose
 * CONTROL and control type SetTimedTaskStatus. It puts the enable flag and the task index into its
 * actions. It then sends the request through the device API's cmdInfraredDeviceDeal endpoint
 * inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlReq
import com.torbenix.module_device.entity.blbean.InfraredActions
import com.torbenix.module_device.entity.blbean.InfraredEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal class SwitchStatusDeviceRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val isChecked: Int,
    private val number: Int
) {
    suspend fun execute(scope: CoroutineScope) = scope.easyRequest {
        val cmdDeviceDeal = InfraredEntity()
        cmdDeviceDeal.deviceId = device.id
        cmdDeviceDeal.purpose = "CONTROL"
        val params = ControlReq()
        params.controlType = "SetTimedTaskStatus"
        val actions = InfraredActions()
        // isChecked is an Int, not a Boolean, and its range is not limited here, so the caller
        // decides which values mean enabled.
        actions.taskEnable = isChecked
        // number selects which timed task changes; it is forwarded as is.
        actions.taskIndex = number
        params.setActions(actions)
        cmdDeviceDeal.setControlParam(params)
        repo.deviceApi.cmdInfraredDeviceDeal(cmdDeviceDeal)
    }
}
