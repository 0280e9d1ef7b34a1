package com.torbenix.module_device.repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.extension.easyRequest

/**
 * Runs the log request on the IO dispatcher; paging and time are passed through unchanged, with no
 * range check here.
 */
suspend fun DeviceRepo.fetchTemperatureControlLog(
    gatewayMac: String,
    deviceMac: String,
    pageNum: Int,
    pageSize: Int,
    time: Long,
) = withContext(Dispatchers.IO) {
    easyRequest {
        fetchTemperatureControlLogRequest(
            gatewayMac,
            deviceMac,
            pageNum,
            pageSize,
            time
        )
    }
}
