/*
 * Adds smart-lock operations to the device detail ViewModel. Each method returns a cold Flow whose
 * body runs only when it is collected. The body looks up the device's local gateway through the
 * inherited gatewayRepo, passes it to a repository call and emits exactly one response.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newsmartlock

import com.torbenix.module_device.repo.DeviceLogRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

/**
 * 智能门锁独有的接口放这里
 */
class NewSmartLockViewModel : DeviceDetailViewModel() {

    val deviceLogRepo = DeviceLogRepo.INSTANCE

    suspend fun oneKeyOpen(device: Device): Flow<BaseResponse<String>> = flow {
        // device.gatewayId must be non-null, or collecting the flow throws.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        // If no local gateway is found, an empty MAC is passed to the repository.
        val zigbeeMac = gateway?.zigbeeMac ?: ""
        val result = deviceRepo.smartLockOneKeyOpen(zigbeeMac, device)
        emit(result)
    }

    suspend fun passwordOpen(password: String, device: Device): Flow<BaseResponse<String>> = flow {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        val zigbeeMac = gateway?.zigbeeMac ?: ""
        val result = deviceRepo.smartLockPasswordOpen(zigbeeMac, device, password)
        emit(result)
    }

    /**
     * 读取当天日志
     */
    fun fetchDeviceTodayLog(device: Device): Flow<BaseResponse<List<DeviceLog>>> = flow {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        // Unlike the open calls, a missing gateway throws here instead of falling back.
        val result = deviceLogRepo.fetchDeviceTodayLog(gateway!!, device)
        emit(result)
    }
}
