/*
 * ViewModel for the delay page; it holds no state. Each suspend method forwards to deviceRepo. The
 * delay query unwraps only dataObject, so it can return null.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.delayed

import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse

class MonochromeDelayedViewModel : DeviceDetailViewModel() {

    suspend fun queryDevicedelaytime(gatewayMac: String): DelayedDeviceBean? {
        return deviceRepo.queryDevicedelaytime(gatewayMac).dataObject
    }


    suspend fun requestDelayInterface(device: Device, delayTime: Int): BaseResponse<String> {
        return deviceRepo.requestDelayInterface(device, delayTime)
    }

    suspend fun cancelSendingDelay(device: Device): BaseResponse<String> {
        return deviceRepo.cancelSendingDelay(device)
    }

}
