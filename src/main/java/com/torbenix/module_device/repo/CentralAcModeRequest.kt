/*
 * Runs centralAcModeCommand through easyRequest inside a coroutine scope, and returns whatever
 * easyRequest yields.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.controlCenterACMode(gatewayMac:String, olddevice: Device, device: Device,mode:Int)= coroutineScope {
    easyRequest { centralAcModeCommand(gatewayMac,olddevice,device,mode) }
}
