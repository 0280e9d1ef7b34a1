/*
 * Gives the dimming screen two suspend calls, one to set a brightness percentage and one to switch
 * the lamp off. Each passes the device straight to the inherited deviceRepo and returns its
 * response unchanged.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.dimming

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse

class MonochromeDimmingViewModel : DeviceDetailViewModel() {

    suspend fun setBrightnessPercentageRequest(device: Device, percentage: Int): BaseResponse<String> {
        return deviceRepo.setBrightnessPercentageRequest(device, percentage)
    }


    suspend fun setOffLamp(device: Device): BaseResponse<String> {
        return deviceRepo.setOffLamp(device)
    }


}
