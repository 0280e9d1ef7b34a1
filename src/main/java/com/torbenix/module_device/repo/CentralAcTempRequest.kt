/*
 * Runs centralAcTempCommand through easyRequest inside a coroutine scope, and returns whatever
 * easyRequest yields.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

 suspend fun DeviceRepo.controlCenterACTemp(gatewayMac:String, olddevice: Device, device: Device,temp:Int) = coroutineScope {
    easyRequest { centralAcTempCommand(gatewayMac,olddevice,device,temp) }
 }
