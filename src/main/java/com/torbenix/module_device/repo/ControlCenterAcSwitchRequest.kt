/*
 * Builds an on/off command for a central air-conditioner and sends it to the gateway, with the
 * work run by easyRequest on the caller's scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.example.penn.jz_core.command.device.CentralAcCommand

import kotlinx.coroutines.CoroutineScope

import pers.dpal.common.extension.easyRequest

class ControlCenterAcSwitchRequest(private val repo: DeviceRepo,private val gatewayMac:String, private val olddevice: Device?, private val device: Device, private val switchState: Boolean) {

    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        /**
         * 命令模式。开启(1)、关闭(2)
         */
        val result = CentralAcCommand.getInstance().getSwitchCmd(gatewayMac, olddevice?.zigbeeMac, device.centralAcCode, if(switchState)1 else 2)
        repo.deviceApi.cmdSend(gatewayMac, result)
    }
}
