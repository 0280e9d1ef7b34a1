/*
 * View model of the sensor pages, fetching the day's log through the device's gateway.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.sensor

import com.torbenix.module_device.repo.DeviceLogRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

/** Sensor pages: today's log, as NewSmartLockViewModel.fetchDeviceTodayLog. */
class SensorViewModel : DeviceDetailViewModel() {

    val deviceLogRepo = DeviceLogRepo.INSTANCE

    /**
     * 读取当天日志
     */
    fun fetchDeviceTodayLog(device: Device): Flow<BaseResponse<List<DeviceLog>>> = flow {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        // !! throws inside the flow when no gateway is stored, so the collector gets the exception
        // instead of a result.
        val result = deviceLogRepo.fetchDeviceTodayLog(gateway!!, device)
        emit(result)
    }
}
