/*
 * Runs the repository's clear-all-groups request for a device id through easyRequest in the
 * caller's scope.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun CoroutineScope.deviceClearAllGroup(repo: DeviceRepo,deviceId: String) = this.easyRequest({
    repo.deviceClearAllGroupRequest(deviceId)
})
