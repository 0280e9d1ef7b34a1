/*
 * Fetches the device's timed-task list from deviceRepo, which comes from DeviceInfoViewModel, and
 * returns the BaseResponse as received so the fragment can check success and count entries.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import pers.dpal.common.net.BaseResponse

class AirConditioningPartnerInfoViewModel : DeviceInfoViewModel() {
    suspend fun getInfraredDevice(device: Device): BaseResponse<List<TimedTaskReqDTO>> {
        return deviceRepo.getInfraredDevice(device)
    }
}
