/*
 * Sends temperature-panel frames through the device's gateway with cmdSend on the IO dispatcher.
 * send resolves the gateway MAC and the lambda builds the frame with it. The switch frame comes
 * from TempControlPanelCommand, while the set temperature is built by AcCommand or HeaterCommand.
 * The caller therefore picks controlACTemp or controlHeatTemp to match the panel kind. Nothing is
 * stored locally, and each call returns the raw send response.
 */
package com.torbenix.module_device.repo

import com.example.penn.jz_core.command.device.AcCommand
import com.example.penn.jz_core.command.device.HeaterCommand
import com.example.penn.jz_core.command.device.TempControlPanelCommand
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/**
 * Temperature control panels (AC panel 0FAC0202, heating panel 0FAC0302): the panel switch, and the
 * set temperature sent as an AC or a floor-heating temperature frame through their gateway.
 */
class TempControlPanelRepo private constructor() {

    companion object {
        val INSTANCE: TempControlPanelRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TempControlPanelRepo()
        }
    }

    private val deviceApi = DeviceRetrofitClient.getApiService()

    private suspend fun send(gateway: Gateway, cmd: (String) -> String): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            // A missing zigbeeMac becomes an empty string instead of an error.
            val gatewayMac = gateway.zigbeeMac ?: ""
            deviceApi.cmdSend(gatewayMac, cmd(gatewayMac))
        }

    suspend fun controlTempControlSwitch(gateway: Gateway, device: Device, open: Boolean) =
        send(gateway) { mac -> TempControlPanelCommand.getInstance().getTempControlSwitchCmd(mac, device.zigbeeMac, open) }

    suspend fun controlACTemp(gateway: Gateway, device: Device, temp: Int) =
        send(gateway) { mac -> AcCommand.getInstance().getACTempCmd(mac, device.zigbeeMac, temp) }

    suspend fun controlHeatTemp(gateway: Gateway, device: Device, temp: Int) =
        send(gateway) { mac -> HeaterCommand.getInstance().getHeaterTempCmd(mac, device.zigbeeMac, temp) }
}
