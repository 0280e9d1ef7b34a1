/*
 * Bundles a repo, device and model so that invoking the object with a coroutine scope runs
 * voiceAirConditioningPartnerMode inside easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal class VoiceAirConditioningPartnerModeRequest(
    val repo: DeviceRepo,
    val device: Device,
    val model: String,
) {
    /**
     * Only the repo's deviceApi is used, and the device and model pass through unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        scope.easyRequest { voiceAirConditioningPartnerMode(repo.deviceApi, device, model) }
}
