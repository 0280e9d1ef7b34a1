package com.torbenix.module_device.ui.temperature.type

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.net.BaseResponse

class TemperatureTypeViewModel : DeviceDetailViewModel() {

    /** Starts light effect [index] (1-based), as the group mode page does for groups. */
    suspend fun setTypeLamp(device: Device, index: Int): BaseResponse<String> =
        deviceRepo.setTypeLamp(device, "SetModeRequest", index)

    suspend fun setStopTypeLamp(device: Device): BaseResponse<String> =
        deviceRepo.setStopTypeLamp(device, "StopModeRequest")
}
