/*
 * Deletes a voice scene by id through the device API's solVoiceDelScene call, wrapped by
 * easyRequest.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class DeleteSolVoiceDelScene(val repo: DeviceRepo, val id: String) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        repo.deviceApi.solVoiceDelScene(id)
    }
}
