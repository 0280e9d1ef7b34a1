/*
 * Passes six linkage parameters unchanged to deviceApi.addLinkageCustomize inside easyRequest,
 * with no checks or conversions here.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.switchCustomizeNetWorkRequest(
    scope: CoroutineScope,
    endId: String,
    startDeviceId:String,
    actions:String,
    endType:String,
    mode:String,
    startSwitchState:String,
) = easyRequest(scope, {
    // The arguments are positional, so their order must match the parameter order of
    // addLinkageCustomize.
    deviceApi.addLinkageCustomize(
        endId,
        startDeviceId,
        actions,
        endType,
        mode,
        startSwitchState
    )
})
