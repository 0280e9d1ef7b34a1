/*
 * Sends air-conditioner commands through a gateway: each control method asks AcCommand to build a
 * command string for the gateway and the target device, then posts it with DeviceApiService. The
 * gateway MAC is used both inside the command and as the send target. All sends run on the IO
 * dispatcher and return the server's BaseResponse unchanged, and a separate lookup fetches stored
 * infrared devices.
 */
package com.torbenix.module_device.repo

import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.example.penn.jz_core.command.device.AcCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse
import kotlin.LazyThreadSafetyMode

class ACRepo private constructor() {

    companion object {
        /**
         * Created on first access under a lock, and the private constructor makes this the only
         * instance, so every caller shares the two clients below.
         */
        val INSTANCE: ACRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ACRepo() }
    }

    /**
     * Both clients are fetched once when the singleton is built and reused by every command
     * method.
     */
    private val acCommand: AcCommand = AcCommand.getInstance()
    private val deviceApi: DeviceApiService = DeviceRetrofitClient.getApiService()

    suspend fun configACModel(
        gatewayMac: String,
        infraredMac: String,
        code: Int
    ): BaseResponse<String> {
        // Command building and the network call run off the caller's thread, and the value of the
        // last line, the send result, is what the caller gets back.
        return withContext(Dispatchers.IO) {
            val configACModelCmd = acCommand.getConfigAcModelCmd(gatewayMac, infraredMac, code)
            deviceApi.cmdSend(gatewayMac, configACModelCmd)
        }
    }

    suspend fun controlAcSwitch(
        gatewayMac: String,
        deviceMac: String,
        switchState: Boolean
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            val controlACSwitchCmd = acCommand.getAcSwitchCmd(gatewayMac, deviceMac, switchState)
            Log.d("controlACSwitch: ", controlACSwitchCmd)
            deviceApi.cmdSend(gatewayMac, controlACSwitchCmd)
        }
    }

    /**
     * Unlike the senders, this does not switch to IO and resolves DeviceService through ARouter on
     * every call.
     */
    suspend fun getDevice(deviceId: String): Device {
        val deviceService =
            ARouter.getInstance().navigation(DeviceService::class.java)
        return deviceService.getIRDevice(deviceId)
    }

    suspend fun controlACMode(gatewayMac: String, deviceMac: String, mode: Int)
            : BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            val controlACModeCmd = acCommand.getACModeCmd(gatewayMac, deviceMac, mode)
            deviceApi.cmdSend(gatewayMac, controlACModeCmd)
        }
    }

    suspend fun controlACTemp(gatewayMac: String, deviceMac: String, temp: Int): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            val controlACTempCmd = acCommand.getACTempCmd(gatewayMac, deviceMac, temp)
            // Logs the built temperature command before it is sent.
            Log.d("compareCode: ", controlACTempCmd.toString())
            deviceApi.cmdSend(gatewayMac, controlACTempCmd)
        }
    }

    suspend fun controlACWindSpeed(gatewayMac: String, deviceMac: String, speed: Int)
            : BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            val controlACWindSpeedCmd = acCommand.getACWindSpeedCmd(gatewayMac, deviceMac, speed)
            deviceApi.cmdSend(gatewayMac, controlACWindSpeedCmd)
        }
    }
}
