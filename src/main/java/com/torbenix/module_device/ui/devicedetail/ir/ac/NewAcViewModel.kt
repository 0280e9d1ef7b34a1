/*
 * Sends air-conditioner commands (power, mode, fan speed, temperature) through the home's gateway
 * and, when a command succeeds, stores the shared acAction as JSON in the device record. Each
 * control method finds the gateway and the AC's zigbeeMac the same way, so callers must set
 * acAction before calling for the saved state to match.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import com.torbenix.module_device.repo.ACRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.ACAction
import com.google.gson.Gson

class NewAcViewModel : DeviceDetailViewModel() {
    /**
     * The setter gets a different JVM name because its default name would clash with
     * setSwitch(Boolean) below, which has the same signature.
     */
    var switch: Boolean = false
        @JvmName("setSwitchValue") set
    fun setSwitch(value: Boolean) { switch = value }

    private val acRepo = ACRepo.INSTANCE

    //控制：device 用于请求参数和保存，acDevice 提供空调的 zigbeeMac
    suspend fun controlACSwitch(
        device: Device,
        open: Boolean
    ) {
        // A missing homeId, gateway, gateway zigbeeMac, deviceId or stored AC device throws
        // NullPointerException before any command is sent.
        val gateway: Gateway = gatewayRepo.fetchLocalHomeGateway2(device.homeId!!)!!
        val acDevice = device.deviceId?.let { acRepo.getDevice(it) }
        val response = acRepo.controlAcSwitch(gateway.zigbeeMac!!, acDevice?.zigbeeMac!!, open)
        if (response.success) {
            //更新数据库数据
            device.actions = Gson().toJson(acAction)
            deviceRepo.saveACDevice(arrayOf(device))
        }
    }

    /**
     * All four control methods share this field as the state to save.
     */
    var acAction = ACAction()

    suspend fun controlACMode(
        device: Device,
        mode: Int
    ) {
        val gateway: Gateway = gatewayRepo.fetchLocalHomeGateway2(device.homeId!!)!!
        val acDevice = device.deviceId?.let { acRepo.getDevice(it) }
        val response = acRepo.controlACMode(gateway.zigbeeMac!!, acDevice?.zigbeeMac!!, mode)
        if (response.success) {
            //更新数据库数据
            device.actions = Gson().toJson(acAction)
            deviceRepo.saveACDevice(arrayOf(device))
        }
    }


    suspend fun controlACWindSpeed(
        device: Device,
        speed: Int
    ) {
        val gateway: Gateway = gatewayRepo.fetchLocalHomeGateway2(device.homeId!!)!!
        val acDevice = device.deviceId?.let { acRepo.getDevice(it) }
        val response = acRepo.controlACWindSpeed(gateway.zigbeeMac!!, acDevice?.zigbeeMac!!, speed)
        if (response.success) {
            //更新数据库数据
            device.actions = Gson().toJson(acAction)
            deviceRepo.saveACDevice(arrayOf(device))
        }
    }


    suspend fun controlACTemp(
        device: Device,
        temp: Int
    ) {
        val gateway: Gateway = gatewayRepo.fetchLocalHomeGateway2(device.homeId!!)!!
        val acDevice = device.deviceId?.let { acRepo.getDevice(it) }
        val response = acRepo.controlACTemp(gateway.zigbeeMac!!, acDevice?.zigbeeMac!!, temp)
        if (response.success) {
            //更新数据库数据
            device.actions = Gson().toJson(acAction)
            deviceRepo.saveACDevice(arrayOf(device))
        }
    }
}
