/*
 * Gives the open-device screen its device data and actions by reading the current home id from
 * preferences, resolving that home's stored gateway, and passing the gateway id or Zigbee MAC to
 * the device repository. Loading and single-device control are returned as cold flows, so nothing
 * runs until they are collected.
 */
package com.torbenix.module_device.ui.opendevice

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class OpenDeviceViewModel : ViewModel() {
    val repo = DeviceRepo.INSTANCE

    fun fetchOpenDevices(): Flow<List<Device>> = flow{
        val homeId = SPUtil.getString("home_id")
        // A missing gateway becomes an empty id rather than an error.
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id
        return@flow emitAll(repo.fetchNewOpenSwitchDevices(gatewayId ?: ""))
    }

    fun closeDevice(device: Device): Flow<BaseResponse<String>> = flow{
        // Throws if the device has no gateway id, but sends an empty MAC when that gateway is not
        // stored locally.
        val zbMac = GatewayRepo.INSTANCE.fetchLocalGateway(device.gatewayId!!)?.zigbeeMac ?: ""
        val response = repo.controlDeviceSwitch(device, zbMac)

        emit(response)
    }

    suspend fun saveDevice(device: Device) {
        // Wraps the single device in the array form the repository takes.
        repo.saveDevice(arrayOf(device))
    }

    // Requires a gateway for the current home; throws if none is stored locally
    suspend fun allCloseDevice(): BaseResponse<Any> {
        val homeId = SPUtil.getString("home_id")
        val gateId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id!!
        return repo.allCloseDevice(gateId)
    }

}
