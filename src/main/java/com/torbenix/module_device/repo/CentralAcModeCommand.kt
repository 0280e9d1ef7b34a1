/*
 * Sends a central air-conditioner mode command. CentralAcCommand builds it from the old device's
 * Zigbee MAC and the new device's centralAcCode, and deviceApi.cmdSend delivers it through the
 * gateway.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.service_device.db.entity.Device
import com.example.penn.jz_core.command.device.CentralAcCommand

public suspend fun DeviceRepo.centralAcModeCommand(gatewayMac:String, olddevice: Device, device: Device,mode:Int): BaseResponse<String> {
    val deviceCmd =
        CentralAcCommand.getInstance().getPatternCmd(gatewayMac, olddevice.zigbeeMac, device.centralAcCode, 1, mode)
    return deviceApi.cmdSend(gatewayMac, deviceCmd)
}
