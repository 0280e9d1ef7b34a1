package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * Wraps the three-party binding request in easyRequest inside a coroutine scope, so callers get
 * its wrapped result rather than the raw response.
 */
internal suspend fun DeviceRepo.addVoiceOrInfraredRelation(
    startDevice: Device,
    zhuDevice: Device,
    endDevice: Device
) = coroutineScope { easyRequest { addVoiceOrInfraredRelationRequest(startDevice, zhuDevice, endDevice) } }
