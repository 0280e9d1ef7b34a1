package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

//空调温度的加减
internal suspend fun DeviceRepo.airAdditionAndSubtractionDeal(
    device: Device,
    targetTemperature: Double
) = coroutineScope { easyRequest { airAdditionAndSubtractionRequest(device, targetTemperature) } }
