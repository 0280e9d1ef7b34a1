/*
 * Exposes timed-task operations for an infrared device as suspend functions. Each one passes its
 * arguments unchanged to the shared DeviceRepo and returns the repository's BaseResponse, so
 * callers need a coroutine.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.Intelligentairconditioner.timing

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.net.BaseResponse

class TimedtaskViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE

    /**
     * No validation or conversion happens here, so the parameter order must match
     * updateInfraredDevice exactly.
     */
    suspend fun modifyInfraredDevice(
        device: Device,
        number: Int,
        taskInterval: Int,
        repeatTime: Int,
        startTime: String,
        onoff: Boolean,
        model: Int,
        direction: Int,
        speed: Int,
        degrees: Int,
        taskEnable: Int
    ): BaseResponse<String> {
        return deviceRepo.updateInfraredDevice(
            device,
            number,
            taskInterval,
            repeatTime,
            startTime,
            onoff,
            model,
            direction,
            speed,
            degrees,
            taskEnable
        )
    }

    suspend fun deleteTimedTaskDevice(
        device: Device,
        number: Int
    ): BaseResponse<String> {
        // A task is removed using only the device and its number.
        return  deviceRepo.deleteTimedTaskDevice(device, number)
    }

}
