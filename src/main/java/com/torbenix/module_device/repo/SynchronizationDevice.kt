/*
 * Runs synchroCenterAcDeal for the given repo and device inside easyRequest, bound to the calling
 * coroutine scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun CoroutineScope.synchronizationDevice(repo: DeviceRepo, device: Device) = easyRequest(this) { synchroCenterAcDeal(repo, device) }
