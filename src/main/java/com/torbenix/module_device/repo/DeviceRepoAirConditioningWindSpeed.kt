/*
 * Runs airConditioningWindSpeedRequest through easyRequest inside a coroutineScope; the model
 * argument is passed on as the fan speed.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun DeviceRepo.airConditioningWindSpeedDeal(device: Device, model: String) =
    coroutineScope { easyRequest { airConditioningWindSpeedRequest(device, model) } }
