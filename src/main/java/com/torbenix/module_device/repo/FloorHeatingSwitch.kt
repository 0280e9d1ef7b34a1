/*
 * Sends a CONTROL command for a floor heating device, using TurnOnRequest when switch is true and
 * TurnOffRequest otherwise. The function returns whatever easyRequest yields for that call.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.floorHeatingSwitchDeal(device: Device, switch: Boolean) = withContext(Dispatchers.IO) {
    easyRequest {
        deviceApi.cmdDeviceDeal(
            JcSwitchEntity().apply {
                // Only the device id is taken from device; none of its other fields go into the
                // command.
                deviceId = device.id
                purpose = "CONTROL"
                controlParam = ControlParamBean().apply {
                    controlType = if (switch) "TurnOnRequest" else "TurnOffRequest"
                }
            }
        )
    }
}
