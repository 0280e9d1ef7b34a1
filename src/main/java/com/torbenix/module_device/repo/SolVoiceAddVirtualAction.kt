/*
 * Wraps SolVoiceAddVirtualRequest for the scope's easyRequest helper; the type string passes
 * through unchanged and is mapped to a server value only inside the request.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class SolVoiceAddVirtualAction(
    private val repo: DeviceRepo,
    private val device: Device,
    private val endDevice: Device,
    private val type: String
) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        SolVoiceAddVirtualRequest(repo, device, endDevice, type).invoke()
    }
}
