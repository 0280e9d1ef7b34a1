package com.torbenix.module_device.ui.devicedetail.zigbee.centerac

import com.google.gson.Gson
import com.torbenix.module_device.entity.CenterChildAc
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class CenterAcViewModel : DeviceDetailViewModel() {

    /** The child units stored for the central AC [deviceId]. */
    fun fetchCenterChildAcs(deviceId: String): Flow<List<Device>> = flow {
        emitAll(deviceRepo.fetchLocalChildDevices(deviceId))
    }

    /** Loads the child units from the cloud and stores them, so [fetchCenterChildAcs] shows them. */
    suspend fun refreshCenterChildAcs(deviceId: String) {
        deviceRepo.fetchCenterChildAcs(deviceId).dataObject?.let { deviceRepo.saveDevice(it.toTypedArray()) }
    }

    suspend fun deletefetchCenterChildAcs(deviceId: String) {
        deviceRepo.deletefetchCenterChildAcs(deviceId)
    }

    suspend fun addCenterChildAc(deviceId: String, childAcs: List<CenterChildAc>) {
        deviceRepo.addCenterChildAc(deviceId, Gson().toJson(childAcs))
    }
}
