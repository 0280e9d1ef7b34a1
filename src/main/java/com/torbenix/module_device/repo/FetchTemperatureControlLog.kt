/*
 * Requests one page of a device's temperature control log on the IO dispatcher through
 * easyRequest. It passes both macs, the page number, the page size and the time straight to the
 * API.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.extension.easyRequest

/**
 * 查询温控历史
 */
suspend fun DeviceRepo.fetchTemperatureControlLogRequest(
    gatewayMac: String,
    deviceMac: String,
    pageNum: Int,
    pageSize: Int,
    time: Long
) = withContext(Dispatchers.IO) {
    easyRequest(this) { deviceApi.getTemperatureControlLog(gatewayMac, deviceMac, pageNum, pageSize, time) }
}
