/*
 * Builds heater frames with HeaterCommand and sends them through cmdSend on the IO dispatcher,
 * addressed to the device's gateway. Each public call passes send a lambda that receives the
 * gateway MAC and returns the frame. The same MAC therefore both addresses the request and goes
 * into the frame. No local data is updated, and the caller gets the raw response.
 */
package com.torbenix.module_device.repo

import com.example.penn.jz_core.command.device.HeaterCommand
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/**
 * Floor-heating (heater) devices: switch and set-temperature frames sent through their gateway.
 */
class HeaterRepo private constructor() {

    companion object {
        val INSTANCE: HeaterRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HeaterRepo()
        }
    }

    private val deviceApi = DeviceRetrofitClient.getApiService()
    private val command = HeaterCommand.getInstance()

    private suspend fun send(gateway: Gateway, cmd: (String) -> String): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            val gatewayMac = gateway.zigbeeMac ?: ""
            deviceApi.cmdSend(gatewayMac, cmd(gatewayMac))
        }

    suspend fun controlSwitch(gateway: Gateway, device: Device, open: Boolean) =
        send(gateway) { mac -> command.getSwitchCmd(mac, device.zigbeeMac, open) }

    suspend fun controlHeaterTemp(gateway: Gateway, device: Device, temp: Int) =
        send(gateway) { mac -> command.getHeaterTempCmd(mac, device.zigbeeMac, temp) }
}
