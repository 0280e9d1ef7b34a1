/*
 * Turns a device on or off by sending a CONTROL JcSwitchEntity through deviceApi.cmdDeviceDeal
 * inside easyRequest; the payload is built the same way as the floor heating switch request.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.freshAirSwitchRequest(scope: CoroutineScope, device: Device, switch: Boolean): BaseResponse<String> {
    return easyRequest(scope) {
        JcSwitchEntity().apply {
            this.deviceId = device.id
            this.purpose = "CONTROL"
            this.controlParam = ControlParamBean().apply {
                // A false switch produces TurnOffRequest; controlType is the only control
                // parameter set.
                this.controlType = if (switch) "TurnOnRequest" else "TurnOffRequest"
            }

        }.let {
            deviceApi.cmdDeviceDeal(it)
        }
    }
}
