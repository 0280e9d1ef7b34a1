/*
 * Sends a SetTemperatureRequest for a device: the target goes into an Actions object, that object
 * is attached to the ControlParamBean of a CONTROL JcSwitchEntity, and the entity is posted
 * through deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.floorHeatingTemperatureRequest(
    scope: CoroutineScope,
    device: Device,
    targetTemperature: Double,
): BaseResponse<String> {
    return easyRequest(scope) {
        JcSwitchEntity().apply {
            this.deviceId = device.id
            this.purpose = "CONTROL"
            val controlParam = ControlParamBean()
            val action = Actions().apply {
                // The value is passed on as given, with no range check or rounding, so 22.5
                // reaches the request unchanged.
                this.targetTemperature = targetTemperature
            }
            controlParam.controlType = "SetTemperatureRequest"
            controlParam.actions = action
            this.controlParam = controlParam

        }.let {
            deviceApi.cmdDeviceDeal(it)
        }
    }
}
