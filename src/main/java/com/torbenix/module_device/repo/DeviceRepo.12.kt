package com.torbenix.module_device.repo

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.net.BaseResponse

/**
 * Every suspend method here switches to Dispatchers.IO before touching a DAO or a work function,
 * so callers may invoke them from the main thread.
 */
class DeviceRepo {

    private val deviceDao = db.deviceDao()
    private val combinedControlDao = db.combinedControlDao()

    suspend fun fetchIRHostDevices(homeId: String, gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getIRHostDevices(homeId, gatewayId)
        }

    suspend fun fetchBlIRHostDevices(homeId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getBlIRHostDevices(homeId)
        }

    suspend fun fetchSecurityDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getSecurityDevice(gatewayId)
        }

    suspend fun fetchNewSecurityDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getNewSecurityDevice(gatewayId)
        }

    suspend fun fetchLogDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getLogDevice(gatewayId)
        }

    suspend fun get0FAASwitchDevice(gatewayId: String, id: String) =
        withContext(Dispatchers.IO) {
            deviceDao.get0FAASwitchDevice(gatewayId, id)
        }

    suspend fun get0FABSwitchDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.get0FABSwitchDevice(gatewayId)
        }

    suspend fun getSwitchDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getSwitchDevice(gatewayId)
        }

    /**
     * Callers must opt in to ExperimentalPagingApi to use this pager.
     */
    @ExperimentalPagingApi
    fun fetchLocalZigbeeDevicesPager(gatewayId: String) = Pager(PagingConfig(20)) {
        deviceDao.getLocalZigbeeDevices("1234")
    }

    suspend fun addZigbeeDevice(device: Device): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        // The IO-bound coroutine scope is passed as the receiver, so work launched inside runs on
        // IO and is cancelled with the caller.
        addZigbeeDeviceWork(this, device)
    }

    /**
     * 增加级联关系
     */
    suspend fun addRelation(startDevice: Device, endDevice: Device): BaseResponse<DataObject<List<acEndDeviceMessage>>> = withContext(Dispatchers.IO) {
        addRelationWork(this, startDevice, endDevice)
    }

    /**
     * 增加级联关系
     */
    suspend fun addRelationPartner(startDevice: Device, endDevice: Device): BaseResponse<DataObject<List<acEndDeviceMessage>>> =
        withContext(Dispatchers.IO) {
            addRelationPartnerWork(this, startDevice, endDevice)
        }

    suspend fun addWiFiNewDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        addWiFiNewDeviceWork(this, device)
    }

    /**
     * 删除设备
     */
    suspend fun deleteZigbeeDevice(device: Device): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        deleteZigbeeDeviceWork(this, device)
    }

    /**
     * 删除设备的组合控制
     */
    suspend fun deleteCombinedControl(device: Device) {
        withContext(Dispatchers.IO) {
            // Precondition: device.zigbeeMac must be non-null. Otherwise the !! throws
            // NullPointerException inside the IO block, and the exception propagates to the
            // caller.
            combinedControlDao.deleteMagicCombinedControl(device.zigbeeMac!!)
        }

    }

    /**
     * 添加红外设备
     */
    suspend fun addIRDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        addIRDeviceWork(this, device)
    }

    /**
     * 删除红外设备
     */
    suspend fun deleteIRDevice(device: Device): BaseResponse<Any> = withContext(Dispatchers.IO) {
        deleteIRDeviceWork(this, device)
    }

    /**
     * Only the call that builds the Flow runs on IO. Where collection runs is decided by the Flow
     * itself and by its collector.
     */
    suspend fun fetchHomeIRDevices(homeId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getIRDevices(homeId)
        }

}
