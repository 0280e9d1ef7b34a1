/*
 * Holds the screen's online flag and a second status flag, and forwards task queries and status
 * switches to deviceRepo as suspend calls.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import pers.dpal.common.net.BaseResponse

class AirConditionerViewModel : DeviceDetailViewModel() {
    var deviceState = false//在线状态
    var statusState = false//启用回归状态

    suspend fun getInfraredDevice(device: Device): BaseResponse<List<TimedTaskReqDTO>> {
        return deviceRepo.getInfraredDevice(device)
    }

    /**
     * Returns the repository's response unchanged; callers check its result themselves.
     */
    suspend fun switchStatusDevice(device: Device, isChecked: Int, number: Int): BaseResponse<String> {
        return deviceRepo.switchStatusDevice(device, isChecked, number)
    }


}
