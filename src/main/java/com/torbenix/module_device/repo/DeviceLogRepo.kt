/*
 * Fetches device logs, temperature and humidity readings, and plug energy data from the server
 * through one lazily created singleton. Each call switches to the IO dispatcher and returns the
 * BaseResponse as received, without storing anything locally.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.TodayElectricEntity
import com.torbenix.module_device.entity.TodayElectricityDate
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceDayLog
import com.torbenix.service_device.db.entity.DeviceLog
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/**
 * Device logs and plug energy readings kept by the server.
 */
class DeviceLogRepo private constructor() {
    companion object {
        /**
         * The private constructor and the synchronized lazy mean that all callers share one
         * instance, which is created on first use.
         */
        val INSTANCE: DeviceLogRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DeviceLogRepo() }
    }

    private val deviceApi = DeviceRetrofitClient.getApiService()

    /**
     * A null MAC becomes an empty string, so the request is still sent; the gateway is identified
     * by its Zigbee MAC.
     */
    suspend fun fetchDeviceTodayLog(gateway: Gateway, device: Device): BaseResponse<List<DeviceLog>> =
        withContext(Dispatchers.IO) { deviceApi.fetchDeviceTodayLog(gateway.zigbeeMac ?: "", device.zigbeeMac ?: "") }

    /** Hourly energy of one day, for the chart. */
    suspend fun fetchElectricLog(device: Device, time: Long): BaseResponse<TodayElectricityDate> =
        withContext(Dispatchers.IO) { deviceApi.fetchElectricLog(device.zigbeeMac ?: "", time) }

    /** Readings of one day, for the table. */
    suspend fun fetchEnergylog(device: Device, time: Long): BaseResponse<TodayElectricityDate> =
        withContext(Dispatchers.IO) { deviceApi.fetchEnergylog(device.zigbeeMac ?: "", time) }

    /**
     * Unlike fetchDeviceTodayLog, this method and the next take the gateway MAC from the caller as
     * a string.
     */
    suspend fun fetchDevicelog(device: Device, gatewayMac: String): BaseResponse<List<TodayElectricEntity>> =
        withContext(Dispatchers.IO) { deviceApi.fetchDevicelog(device.zigbeeMac ?: "", gatewayMac) }

    suspend fun fetchDeviceDaylog(device: Device, gatewayMac: String, time: Long): BaseResponse<List<DeviceDayLog>> =
        withContext(Dispatchers.IO) { deviceApi.fetchDeviceDaylog(device.zigbeeMac ?: "", gatewayMac, time) }
}
