/*
 * Sends a SetFanSpeedRequest for a device in the same shape as the temperature request: the mode
 * string goes into Actions.fanSpeed, Actions goes into ControlParamBean, and the CONTROL entity is
 * posted through deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.freshAirModeRequest(scope: CoroutineScope, device: Device, model: String): BaseResponse<String> {
    return easyRequest(scope) {

        JcSwitchEntity().apply {
            this.deviceId = device.id
            this.purpose = "CONTROL"
            val controlParam = ControlParamBean()
            val action = Actions().apply {
                // The model argument is written to fanSpeed without validation, so the caller must
                // pass a value the device accepts.
                this.fanSpeed =  model
            }
            controlParam.controlType = "SetFanSpeedRequest"
            controlParam.actions = action
            this.controlParam = controlParam

        }.let {
            deviceApi.cmdDeviceDeal(it)
        }
    }
}
