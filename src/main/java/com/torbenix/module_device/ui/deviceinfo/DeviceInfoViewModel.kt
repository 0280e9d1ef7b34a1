/*
 * Base view model for the device info pages, delegating to DeviceRepo. It reads the device from
 * the local database once or as a stream, deletes it by kind (Zigbee, Wi-Fi, infrared), and wraps
 * the modify and lookup calls in cold flows that emit one result per collection. Subclasses share
 * the two repo singletons.
 */
package com.torbenix.module_device.ui.deviceinfo

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.LinkageEntity
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

/**
 * Base of the device-info view models: the device's own record (load, rename/room/image, delete)
 * and the lookups the info pages share.
 */
open class DeviceInfoViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE
    val gatewayRepo = GatewayRepo.INSTANCE

    /*
    * 获取本地设备
    * */
    suspend fun getDevice(deviceId: String): Device? {
        return deviceRepo.fetchLocalDeviceNotFlow(deviceId)
    }

    /**
     * Errors from the database stream are swallowed, so the returned flow just completes; each
     * stored record is re-emitted as it arrives.
     */
    fun observeDevice(deviceId: String): Flow<Device> = flow {
        deviceRepo.fetchLocalDevice(deviceId)
            .catch {
                // 忽略查询异常
            }
            .collect {
                emit(it)
            }
    }

    /*
    * 删除zigbee设备
    * */
    suspend fun deleteDevice(deviceId: String): BaseResponse<Boolean> {
        // Reads the stored record first and hands it, possibly null, to the repo; the three delete
        // methods differ only in repo call and result type.
        return deviceRepo.deleteZigbeeDevice(deviceRepo.fetchLocalDeviceNotFlow(deviceId))
    }

    /*
    * 删除WiFi设备
    * */
    suspend fun deleteWifiDevice(deviceId: String): BaseResponse<String> {
        return deviceRepo.deleteWifiDevice(deviceRepo.fetchLocalDeviceNotFlow(deviceId))
    }

    /*
    * 删除红外设备
    * */
    suspend fun deleteIrDevice(deviceId: String): BaseResponse<Any> {
        return deviceRepo.deleteIRDevice(deviceRepo.fetchLocalDeviceNotFlow(deviceId))
    }

    /**
     * Cold: nothing is sent until collected, and each collection sends the modify request again.
     */
    fun modifyDevice(device: Device): Flow<BaseResponse<Device>> = flow {
        emit(deviceRepo.modifyDevice(device))
    }

    fun modifyWiFiDevice(device: Device): Flow<BaseResponse<Device>> = flow {
        emit(deviceRepo.modifyWiFiDevice(device))
    }

    fun modifyIRDevice(device: Device): Flow<BaseResponse<Device>> = flow {
        emit(deviceRepo.modifyIRDevice(device))
    }

    /*
    * 中央空调联控的设备
    * */
    fun getfeathCenterAcJointControl(startDeviceId: String): Flow<BaseResponse<DataObject<MutableList<acEndDeviceMessage>>>> = flow {
        emit(deviceRepo.fetchCenterAcJointControl(startDeviceId))
    }

    /**
     * Emits null when no device with that id is stored; getfeathGroupName does the same for
     * groups.
     */
    fun getfeathDeviceName(deviceId: String): Flow<Device?> = flow {
        emit(deviceRepo.fetchLocalDeviceNotFlow(deviceId))
    }

    fun getfeathGroupName(groupId: String): Flow<Group?> = flow {
        emit(deviceRepo.fetchLocalGroupNoFlow(groupId))
    }

    /*
    * 获取联动列表
    * */
    suspend fun getLinkageList(gatewayId: String, startDeviceMac: String, startProductType: String): BaseResponse<List<LinkageEntity>> {
        return deviceRepo.getLinkageList(gatewayId, startDeviceMac, startProductType)
    }
}
