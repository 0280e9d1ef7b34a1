/*
 * Wraps compareModelNumberCommand in easyRequest inside a coroutine scope, and returns
 * easyRequest's result.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

 suspend fun DeviceRepo.compareModelNumberDeal(device: Device,code:Int) = coroutineScope {
    easyRequest { compareModelNumberCommand(device,code) }
 }
