/*
 * Runs allCloseDeviceRequest for one gateway id through easyRequest inside a coroutineScope.
 */
package com.torbenix.module_device.repo

import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun DeviceRepo.allCloseDeviceBlock(gatewayId: String)  = coroutineScope { easyRequest { allCloseDeviceRequest(gatewayId) } }
