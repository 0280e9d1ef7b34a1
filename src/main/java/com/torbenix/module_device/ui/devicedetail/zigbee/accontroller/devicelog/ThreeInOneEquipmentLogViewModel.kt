/*
 * Supplies flows for a three-in-one device log screen: watching one stored device, listing local
 * Zigbee devices by the device's Zigbee MAC and gateway, and paging temperature control logs, all
 * through DeviceRepo.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.devicelog

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.ThreeInOneLogEntity
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class ThreeInOneEquipmentLogViewModel : ViewModel() {

    val deviceRepo = DeviceRepo.INSTANCE

    fun observeDevice(deviceId: String): Flow<Device> {
        return flow {
            // The empty catch ends this flow quietly on an upstream error, and each emitted device
            // must be non-null.
            deviceRepo.fetchLocalDevice(deviceId)
                .catch { }
                .collect { emit(it!!) }
        }
    }

    /**
     * Needs non-null zigbeeMac and gatewayId on the given device.
     */
    suspend fun fetchLocalDevices(device: Device): Flow<List<Device>> {
        return deviceRepo.fetchLocalZigbeeDevices(device.zigbeeMac!!, device.gatewayId!!)
    }

    fun fetchTemperatureControlLog(device: Device, pageNum: Int, pageSize: Int, time: Long)
            : Flow<BaseResponse<ThreeInOneLogEntity>> {
        return flow {
            // The lookup runs on each collection, so every collector fetches the gateway again
            // before requesting its log page.
            val gateway = GatewayRepo.INSTANCE.fetchLocalGateway(device.gatewayId!!)
            emit(
                deviceRepo.fetchTemperatureControlLog(
                    gateway?.zigbeeMac!!,
                    device.zigbeeMac!!,
                    pageNum,
                    pageSize,
                    time
                )
            )
        }
    }

}
