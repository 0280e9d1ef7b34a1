package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

/**
 * Runs the partner switch request inside easyRequest within its own coroutine scope.
 */
internal suspend fun DeviceRepo.airConditioningPartnerSwitch(device: Device, switch: Boolean) =
    coroutineScope { easyRequest { airConditioningPartnerSwitchRequest(device, switch) } }
