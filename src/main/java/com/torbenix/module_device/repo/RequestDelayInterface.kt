/*
 * Sends a timed control command for one device: a JcSwitchEntity with purpose CONTROL carries a
 * TimingOperationRequest control parameter whose actions hold only the delay, and the entity is
 * passed to deviceApi.cmdDeviceDeal inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun DeviceRepo.requestDelayInterfaceDeal(
    device: Device,
    delayTime: Int
) = coroutineScope {
    easyRequest {
        val bean: JcSwitchEntity = JcSwitchEntity()
        bean.deviceId = device.id
        bean.purpose = "CONTROL"
        val param = ControlParamBean()
        param.controlType = "TimingOperationRequest"
        val actions = Actions()
        // The delay is passed through as given; no range check is made here.
        actions.delayTime = delayTime
        param.actions = actions
        bean.controlParam = param
        deviceApi.cmdDeviceDeal(bean)
    }
}
