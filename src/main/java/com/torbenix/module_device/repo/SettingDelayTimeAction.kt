/*
 * Wraps a delay-time setting request so a caller can run it through the scope's easyRequest
 * helper; each invoke builds a fresh SettingDelayTimeRequest from the stored arguments.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SettingDelayTimeAction(
    private val repo: DeviceRepo,
    private val gatewayMac: String,
    private val device: Device,
    private val delayTime: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        SettingDelayTimeRequest(repo, gatewayMac, device, delayTime).invoke()
    }
}
