package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.ThreeInOneLogEntity
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.dao.GroupDao
import com.torbenix.service_scene.db.dao.GroupDeviceRelationDao
import com.torbenix.service_scene.db.dao.SceneDao
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/**
 * Repository over the local device and scene databases plus the remote service calls; every
 * suspend call here switches to Dispatchers.IO, so callers can invoke them from the main thread.
 */
class DeviceRepo {
    internal val deviceDao: DeviceDao = db.deviceDao()
    internal val groupDao: GroupDao = scebedb.groupDao()
    private val sceneDao: SceneDao = scebedb.sceneDao()
    internal val groupDeviceRelationDao: GroupDeviceRelationDao = scebedb.groupDeviceRelationDao()

    /**
     * Switching to IO only covers building the Flow; the query itself runs wherever the returned
     * Flow is collected.
     */
    suspend fun fetchLocalDevice(deviceId: String): Flow<Device> = withContext(Dispatchers.IO) {
        deviceDao.getDevice(deviceId)
    }

    /**
     * Not suspending and not switched to IO: the Flow is returned directly and its dispatcher is
     * left to the collector.
     */
    fun fetchLocalDeviceNewCenterAc(deviceId: String, type: Int): Flow<List<Device>> {
        return deviceDao.getDeviceNewCenterAc(deviceId, type)
    }

    suspend fun fetchLocalDeviceNotFlow(deviceId: String): Device = withContext(Dispatchers.IO) {
        deviceDao.getDeviceNotFlow(deviceId)
    }

    suspend fun fetchLocalDevice1(deviceId: String): Flow<Device> = withContext(Dispatchers.IO) {
        deviceDao.getDevice1(deviceId)
    }

    suspend fun fetchLocalScene(homeId: String): Flow<List<Scene>> = withContext(Dispatchers.IO) {
        sceneDao.getLocalScenes(homeId)
    }

    suspend fun fetchLocalOrdinaryScenes(homeId: String): Flow<List<Scene>> = withContext(Dispatchers.IO) {
        sceneDao.getLocalOrdinaryScenes(homeId)
    }

    // Looks up a device by its id within the given gateway
    suspend fun fetchLocalDeviceNotFlow(deviceId: String, gatewayId: String): Device = withContext(Dispatchers.IO) {
        deviceDao.getDeviceNotFLow(deviceId, gatewayId)
    }

    suspend fun fetchLocalGroup(groupId: String): Flow<Group> = withContext(Dispatchers.IO) {
        groupDao.getlocalGroup(groupId)
    }

    suspend fun fetchLocalGroupFlow(groupId: String): Flow<Group> = withContext(Dispatchers.IO) {
        groupDao.getlocalGroupFlow(groupId)
    }

    suspend fun fetchLocalGroupNoFlow(groupId: String): Group = withContext(Dispatchers.IO) {
        groupDao.getlocalGroupNoFlow(groupId)
    }

    /**
     * Despite its name, startDeviceId is sent to the server as the "deviceMac" parameter, so
     * callers must pass the device's MAC rather than a local id.
     */
    suspend fun fetchCenterAcJointControl(startDeviceId: String): BaseResponse<DataObject<List<acEndDeviceMessage>>> = withContext(Dispatchers.IO) {
        val params = mutableMapOf<String, Any>()
        params["deviceMac"] = startDeviceId
        ServiceFactory.queryCenterAcJointData(params)
    }

    /**
     * Every argument goes into the request map unchanged; paging values and the time filter are
     * not checked here, so zero or negative values reach the server as given.
     */
    suspend fun fetchTemperatureControlLog(gatewayMac: String, deviceMac: String, pageNum: Int, pageSize: Int, time: Long): BaseResponse<ThreeInOneLogEntity> = withContext(Dispatchers.IO) {
        val params = mutableMapOf<String, Any>()
        params["gatewayMac"] = gatewayMac
        params["deviceMac"] = deviceMac
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["time"] = time
        ServiceFactory.queryAcTemperatureLog(params)
    }

    suspend fun deleteCenterAcJointControl(startDeviceId: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        val params = mutableMapOf<String, Any>()
        params["deviceMac"] = startDeviceId
        ServiceFactory.delCenterAcJointControl(params)
    }

    /**
     * Unlike deleteCenterAcJointControl, this sends the joint-control record "id", not a device
     * MAC.
     */
    suspend fun unbindCenterAcJointControl(id: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        val params = mutableMapOf<String, Any>()
        params["id"] = id
        ServiceFactory.unBindAcJointControl(params)
    }

    /**
     * Not switched to IO, like fetchLocalDeviceNewCenterAc; the collector decides the dispatcher.
     */
    fun fetchLocalDeviceRelation(deviceId: String): Flow<List<GroupDeviceRelationBean>> {
        return groupDeviceRelationDao.getLocalGroupDeviceId(deviceId)
    }

    suspend fun fetchLocalDeviceAll(deviceId: String): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getDeviceAll(deviceId)
    }

    suspend fun fetchLocalChildDevices(deviceId: String): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getChildDevices(deviceId)
    }
}
