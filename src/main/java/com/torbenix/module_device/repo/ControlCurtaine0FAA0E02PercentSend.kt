/*
 * Sends a percentage command for this curtain type, addressed by device id rather than by gateway
 * and MAC. It builds a typed entity and passes it to cmdDeviceDeal.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity

internal class ControlCurtaine0FAA0E02PercentSend(private val outer: ControlCurtaine0FAA0E02PercentRequest) {

    suspend operator fun invoke() = JcSwitchEntity().apply {
        deviceId = outer.device.id
        purpose = "CONTROL"
        controlParam = ControlParamBean().apply {
            controlType = "PercentageRequest"
            actions = Actions().apply {
                // The value from the outer request is passed through without any range check.
                percentage = outer.value
            }
        }
    }.let { param -> outer.repo.deviceApi.cmdDeviceDeal(param) }

}
