/*
 * View model for the delayed page that hands delay queries, delayed sends and cancellations to
 * deviceRepo as suspend calls.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.delayed

import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.net.BaseResponse

class SwitchControlCoreDelayedViewModel: DeviceDetailViewModel() {
    suspend fun queryDevicedelaytime(gatewayMac: String): DelayedDeviceBean? {
        // Returns only the response's dataObject, so the caller gets null when the response has no
        // data.
        return deviceRepo.queryDevicedelaytime(gatewayMac).dataObject
    }

    //延时发送
    suspend fun switchControlRequestDelayInterface(device: Device, delayTime: Int): BaseResponse<String> {
        return deviceRepo.requestDelayInterface(device,delayTime)
    }
    //取消发送
    suspend fun switchControlCancelSendingDelay(device: Device): BaseResponse<String> {
        return deviceRepo.cancelSendingDelay(device)
    }
}
