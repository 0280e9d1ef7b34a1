/*
 * Passes the device id and random1 to the repo's Wi-Fi updateWifi call inside easyRequest, in the
 * scope the caller supplies.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal class WiFiUpdateCurtainRequest(
    private val repo: DeviceRepo,
    private val device: Device,
    private val random1: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        repo.wifiApi.updateWifi(device.id, random1)
    }
}
