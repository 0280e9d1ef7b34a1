/*
 * Builds DeleteSolVoiceDelVirtualDevice from repo and id, wraps it in
 * DeleteSolVoiceDelVirtualDeviceBlock and invokes it inside easyRequest.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun CoroutineScope.deleteSolVoiceDelVirtualDevice(repo: DeviceRepo,id: String) = this.easyRequest({
    DeleteSolVoiceDelVirtualDeviceBlock(DeleteSolVoiceDelVirtualDevice(repo, id))()
})
