/*
 * Sends a central air-conditioner temperature command. It is built like the mode command, with the
 * target temperature in place of the mode, and the temperature is logged before sending.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import android.util.Log
import com.torbenix.service_device.db.entity.Device
import com.example.penn.jz_core.command.device.CentralAcCommand

suspend fun DeviceRepo.centralAcTempCommand(gatewayMac:String, olddevice: Device, device: Device,temp:Int): BaseResponse<String> {
    val deviceCmd =
        CentralAcCommand.getInstance().getTemperatureCmd(gatewayMac, olddevice.zigbeeMac, device.centralAcCode, 1, temp)
    Log.d("compareTemp: ", temp.toString())
    return deviceApi.cmdSend(gatewayMac, deviceCmd)
}
