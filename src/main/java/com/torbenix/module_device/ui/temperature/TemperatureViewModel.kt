package com.torbenix.module_device.ui.temperature

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow

class TemperatureViewModel : DeviceDetailViewModel() {

    /** The lamp as stored in Room, re-emitted on every change (MQTT state reports land there). */
    suspend fun initView(device: Device): Flow<Device?> {
        return deviceRepo.fetchLocalDevice(device.id)
    }
}
