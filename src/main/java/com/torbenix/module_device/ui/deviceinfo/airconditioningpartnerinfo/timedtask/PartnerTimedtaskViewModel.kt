/*
 * Forwards timed-task requests for a device to the shared DeviceRepo instance and returns its
 * responses unchanged; getInfraredDevice loads the task list the activity shows.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.timedtask

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.TimedTaskReqDTO

import pers.dpal.common.net.BaseResponse

class PartnerTimedtaskViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE
    var deviceState = false
    var statusState = false

    suspend fun getInfraredDevice(device: Device): BaseResponse<List<TimedTaskReqDTO>> {
        return deviceRepo.getInfraredDevice(device)
    }

    /**
     * Passes the switch value and slot number to the repo as given, with no checks here.
     */
    suspend fun switchStatusDevice(device: Device, isChecked: Int, number: Int): BaseResponse<String> {
        return deviceRepo.switchStatusDevice(device, isChecked, number)
    }
}
