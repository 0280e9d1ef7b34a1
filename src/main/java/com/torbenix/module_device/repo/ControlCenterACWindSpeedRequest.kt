/*
 * Builds a central air-conditioner wind-speed command and sends it to the gateway, with the work
 * run by easyRequest on the caller's scope.
 */
package com.torbenix.module_device.repo

import android.util.Log

import com.torbenix.service_device.db.entity.Device
import com.example.penn.jz_core.command.device.CentralAcCommand

import kotlinx.coroutines.CoroutineScope

import pers.dpal.common.extension.easyRequest

class ControlCenterACWindSpeedRequest(private val repo: DeviceRepo, private val speed: Int, private val gatewayMac: String, private val olddevice: Device, private val device: Device) {

    /**
     * The zigbee MAC comes from olddevice, while the AC code comes from device, so the two Device
     * arguments play different roles.
     */
    suspend operator fun invoke(scope: CoroutineScope) = scope.easyRequest {
        // 把界面档位换算成命令里的风速值：1 -> 4，2 -> 2，其余 -> 1
        val result = CentralAcCommand.getInstance().getWindSpeedCmd(
            gatewayMac,
            olddevice.zigbeeMac,
            device.centralAcCode, 1, when (speed) {
                1 -> 4
                2 -> 2
                else -> 1
            }
        )
        // Logs the level as passed in, not the mapped command value.
        Log.d("compareSpeed: ", speed.toString())
        // The command is sent to the same gateway MAC it was built for.
        repo.deviceApi.cmdSend(gatewayMac, result)
    }
}
