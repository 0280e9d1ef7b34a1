/*
 * Same wrapping as the Device-based variant, but the target is given by a device id string through
 * switchOpenorCloseByIdDeal.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun CoroutineScope.switchOpenorCloseRequest(
    repo: DeviceRepo,
    zhudeviceId: String,
    acAddress: String,
    open: Boolean
) = easyRequest {
    switchOpenorCloseByIdDeal(repo, zhudeviceId, acAddress, open)
}
