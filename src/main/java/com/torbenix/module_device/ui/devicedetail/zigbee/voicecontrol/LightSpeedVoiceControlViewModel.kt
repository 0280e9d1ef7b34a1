/*
 * Exposes a locally stored device as a Flow and caches each emitted value in mDevice, so later
 * code can read the latest device without collecting the flow again.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

class LightSpeedVoiceControlViewModel: ViewModel() {
    var mDevice: Device? = null
    val deviceRepo = DeviceRepo.INSTANCE

    fun observeDevice(deviceId: String): Flow<Device> = flow {
        // The empty catch swallows any repository error, so the returned flow just completes
        // without emitting anything more.
        deviceRepo.fetchLocalDevice(deviceId).catch { }.collect {
            mDevice = it
            emit(it)
        }
    }


}
