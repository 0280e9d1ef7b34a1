/*
 * Builds a CONTROL command that turns a device on or off and sends it through
 * deviceApi.cmdDeviceDeal inside easyRequest tied to the caller's scope, returning the resulting
 * BaseResponse.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.floorHeatingSwitchRequest(scope: CoroutineScope, device: Device, switch: Boolean): BaseResponse<String> {
    return easyRequest(scope) {
        JcSwitchEntity().apply {
            this.deviceId = device.id
            this.purpose = "CONTROL"
            this.controlParam = ControlParamBean().apply {
                // A true switch maps to TurnOnRequest and false to TurnOffRequest; no actions are
                // attached for this command type.
                this.controlType = if (switch) "TurnOnRequest" else "TurnOffRequest"
            }
        }.let {
            deviceApi.cmdDeviceDeal(it)
        }
    }
}
