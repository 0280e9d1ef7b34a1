/*
 * Asks the server to reverse a curtain device by sending a CONTROL entity whose control type is
 * ReversingRequest to deviceApi.cmdDeviceDeal.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun DeviceRepo.reverseIntelligenceCurtainBlock(device: Device) = coroutineScope {
    easyRequest {
        val bean: JcSwitchEntity = JcSwitchEntity()
        bean.deviceId = device.id
        bean.purpose = "CONTROL"
        val param = ControlParamBean()
        param.controlType = "ReversingRequest"
        // No actions object is attached here, so the control type alone names the command.
        bean.controlParam = param
        deviceApi.cmdDeviceDeal(bean)
    }
}
