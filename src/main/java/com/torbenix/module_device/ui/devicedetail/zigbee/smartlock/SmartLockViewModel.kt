/*
 * Smart lock operations: loading today's open records into a replaying shared flow, and opening
 * the lock by one key or by password through the device's gateway. getLockOpenRecord suspends its
 * caller; lockOpen launches its own coroutine and returns at once.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.smartlock

import androidx.lifecycle.viewModelScope

import com.torbenix.module_device.repo.DeviceLogRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceLog

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import pers.dpal.common.net.BaseResponse

class SmartLockViewModel : DeviceDetailViewModel() {

    private val deviceLogRepo = DeviceLogRepo.INSTANCE

    /** Today's open records; each [getLockOpenRecord] emits one result. */
    val record = MutableSharedFlow<BaseResponse<List<DeviceLog>>>(replay = 1)

    suspend fun getLockOpenRecord(device: Device) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        // !! throws when no gateway is stored, so nothing is emitted and the exception reaches the
        // caller.
        record.emit(deviceLogRepo.fetchDeviceTodayLog(gateway!!, device))
    }

    /** Without a password the lock is opened with one key. */
    fun lockOpen(device: Device, password: String? = null) {
        viewModelScope.launch {
            val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
            // Unlike getLockOpenRecord, a missing gateway does not throw here; the open request
            // goes out with an empty zigbeeMac.
            val zigbeeMac = gateway?.zigbeeMac ?: ""
            if (password == null) {
                deviceRepo.smartLockOneKeyOpen(zigbeeMac, device)
            } else {
                deviceRepo.smartLockPasswordOpen(zigbeeMac, device, password)
            }
        }
    }
}
