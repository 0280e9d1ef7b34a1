/*
 * Wraps two lock requests in cold flows. The password open goes through the device repository, and
 * the day's log is requested from the device API with the gateway's and the lock's Zigbee MACs.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

/**
 * DSM smart lock: admin-password open and the lock's log of today.
 */
class DsmSmartClockViewModel : DeviceDetailViewModel() {

    fun passwordOpen(password: String, device: Device): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.dsmsmartLockPasswordOpen(device, password))
    }

    /**
     * 读取当天日志
     */
    @Suppress("UNCHECKED_CAST")
    fun fetchDeviceTodayLog(device: Device): Flow<BaseResponse<List<*>>> = flow {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        val result = coroutineScope {
            // A missing gateway or lock MAC is sent as an empty string rather than failing;
            // gatewayId itself must be non-null.
            easyRequest { deviceRepo.deviceApi.fetchDeviceTodayLog(gateway?.zigbeeMac ?: "", device.zigbeeMac ?: "") }
        }
        emit(result as BaseResponse<List<*>>)
    }
}
