package com.torbenix.module_device.repo

import android.util.Log
import androidx.room.withTransaction
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.net.WiFiRetrofitClient
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.dao.CombinedControlDao
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.dao.IRCodeBtnDao
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_home.db.HomeDatabase
import com.torbenix.service_home.db.dao.HomeDao
import com.torbenix.service_home.db.dao.RoomDao
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.dao.GroupDao
import com.torbenix.service_scene.db.dao.GroupDeviceRelationDao
import com.torbenix.service_scene.db.dao.GroupQuickRelationDao
import com.torbenix.service_scene.db.dao.SceneDao
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class DeviceRepo private constructor() {

    companion object {
        /**
         * 获取单例对象，这里使用了懒加载
         */
        val INSTANCE: DeviceRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceRepo()
        }
    }

    /**
     * The databases, DAOs and API clients are created when the singleton is built, so
     * AppHelper.context must already be set by then.
     */
    internal val db = DeviceDatabase.getInstance(AppHelper.context)
    internal val deviceDao = db.deviceDao()
    private val iRCodeBtnDao = db.irCodeBtnDao()
    internal val scebedb = SceneDatabase.getInstance(AppHelper.context)
    private val homedb = HomeDatabase.getInstance(AppHelper.context)

    private val roomDao = homedb.roomDao()
    internal val homeDao = homedb.homeDao()
    internal val groupDao = scebedb.groupDao()
    private val sceneDao = scebedb.sceneDao()
    internal val groupDeviceRelationDao = scebedb.groupDeviceRelationDao()

    internal val deviceApi = DeviceRetrofitClient.getApiService()
    internal val wifiApi = WiFiRetrofitClient.getApiService()
    internal val combinedControlDao = db.combinedControlDao()

    internal val groupQuickRelationDao = scebedb.groupQuickRelationDao()

    /**
     * Reads "home_id" from shared preferences, so it works only on whatever home is currently
     * stored there. Any exception from either fetch is logged and swallowed, so callers never see
     * a failure.
     */
    suspend fun fetchAllDevices() {
        val homeId = SPUtil.getString("home_id")
        try {
            val response = fetchWifiDevices(homeId)
            // Both branches call fetchIRDevices, so IR devices are fetched whether or not the WiFi
            // fetch succeeded. Only a thrown exception from fetchWifiDevices skips the IR fetch.
            if (response.success) {
                fetchIRDevices(homeId)
            } else {
                fetchIRDevices(homeId)
            }
        } catch (e: Exception) {
            Log.d("fetchAllDevices: ", e.message.toString())
        }
    }

    /**
     * Unlike the no-argument overload, this one catches nothing, so errors from the gateway lookup
     * or the Zigbee fetch reach the caller.
     */
    suspend fun fetchAllDevices(homeId: String) {
        val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
        // A null gateway and a gateway with a null or empty id both count as having no gateway.
        if (gateway?.id.isNullOrEmpty()) {
            Log.d("fetchAllDevices: ", "无网关")
            // 没有网关时删除该家庭下的本地设备
            val deviceNotFlowHomeId = deviceDao.getDeviceNotFlowHomeId(homeId)
            deviceNotFlowHomeId?.forEach { device ->
                deviceDao.delete(device)
            }
        } else {
            // The fallback to an empty string is never used, because this branch runs only when
            // the id is non-empty.
            fetchZigbeeDevices(gateway?.id ?: "")
        }
    }

    fun fetchLocalGroupGroupId(groupId: String): Flow<Group?> {
        return groupDao.getlocalGroupName(groupId)
    }

    fun fetchLocalGroupScenes(): Flow<List<Group>> {
        val homeId = SPUtil.getString("home_id")
        return groupDao.getLocalGroupScenes(homeId)
    }

    fun fetchLocalGroupScenesType(type: String): Flow<List<Group>> {
        val homeId = SPUtil.getString("home_id")
        return groupDao.getLocalGroupScenesType(homeId, type)
    }

    /**
     * This queries the DAO directly on the calling thread, so it must not be called from the main
     * thread unless the DAO allows it.
     */
    fun fetchLocalGroupScenesTypeNotFlow(type: String): List<Group> {
        val homeId = SPUtil.getString("home_id")
        return groupDao.getLocalGroupScenesTypeNotFlow(homeId, type)
    }


    fun fetchLocalGroupDeviceRelation(deviceId: String): Flow<List<GroupDeviceRelationBean>> {
        return groupDeviceRelationDao.getLocalGroupDeviceRelationDeviceId(deviceId)
    }

    /**
     * The thin wrappers below move the shared task functions onto Dispatchers.IO, passing this
     * repo so they can reach its DAOs and API clients.
     */
    suspend fun fetchZigbeeDevices(gatewayId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        fetchZigbeeDevicesTask(this@DeviceRepo, gatewayId)
    }

    internal suspend fun fetchWifiDevices(homeId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        fetchWifiDevicesTask(this@DeviceRepo, homeId)
    }

    suspend fun updateDeviceWithoutDeal(devices: List<Device?>?) {
        // All updates run in one Room transaction on the device database, so a failure rolls back
        // the whole batch. A null list makes the transaction empty.
        db.withTransaction {
            devices?.forEach { device ->
                deviceDao.updateSceneWithoutDeal(device!!)
            }
        }
    }

    suspend fun updateSetDevicesSort(device: Device?) {
        db.withTransaction {
            // A null device throws NullPointerException before anything is written.
            deviceDao.updateSceneWithoutDeal(device!!)
        }
    }

    suspend fun fetchIRDevices(homeId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        fetchIRDevicesTask(this@DeviceRepo, homeId)
    }

    suspend fun modifyDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        modifyDeviceTask(this@DeviceRepo, device)
    }

    suspend fun modifyIRDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        modifyIRDeviceTask(this@DeviceRepo, device)
    }

    suspend fun modifyWiFiDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        modifyWiFiDeviceTask(this@DeviceRepo, device)
    }

    suspend fun modifyGatwayDevice(device: Device): BaseResponse<Gateway> = withContext(Dispatchers.IO) {
        modifyGatwayDeviceTask(this@DeviceRepo, device)
    }

    suspend fun modifyDeviceAction(device: Device): BaseResponse<Any> = withContext(Dispatchers.IO) {
        modifyDeviceActionTask(this@DeviceRepo, device)
    }

    suspend fun modifyDeviceRooms(devices: List<Device>): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        modifyDeviceRoomsTask(this@DeviceRepo, devices)
    }

    suspend fun saveDevice(devices: Array<Device>) = withContext(Dispatchers.IO) {
        saveDeviceTask(this@DeviceRepo, devices)
    }

    suspend fun saveACDevice(devices: Array<Device>) = withContext(Dispatchers.IO) {
        saveACDeviceTask(this@DeviceRepo, devices)
    }

    suspend fun savePushDevice(devices: Array<Device>) = withContext(Dispatchers.IO) {
        savePushDeviceTask(this@DeviceRepo, devices)
    }

    suspend fun updateByDeviceId(deviceId: String, actions: String) = withContext(Dispatchers.IO) {
        updateByDeviceIdTask(this@DeviceRepo, deviceId, actions)
    }

    suspend fun updateByswitchState(deviceId: String, switchState: String) = withContext(Dispatchers.IO) {
        updateByswitchStateTask(this@DeviceRepo, deviceId, switchState)
    }

    suspend fun updateLocalProperty(deviceId: String, property: String) = withContext(Dispatchers.IO) {
        updateLocalPropertyTask(this@DeviceRepo, deviceId, property)
    }

}
