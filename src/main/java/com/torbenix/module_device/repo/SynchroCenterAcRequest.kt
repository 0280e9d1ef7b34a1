/*
 * Wraps synchroCenterAcDeal in easyRequest on the receiving coroutine scope and returns
 * easyRequest's result for the given device.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

/**
 *  说明: 控制-中控(同步数据)
 */
suspend fun CoroutineScope.synchroCenterAcRequest(
    repo: DeviceRepo,
    mDevice: Device
) = easyRequest {
    synchroCenterAcDeal(repo, mDevice)
}
