package com.torbenix.module_device.repo

import androidx.room.withTransaction
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTask
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse

/**
 * Repository for devices. Local reads come from the device DAO, group-device relations are deleted
 * in the scene database, and everything else is a call to the remote device API. Each call is
 * moved onto Dispatchers.IO, so callers may invoke these from the main thread.
 */
class DeviceRepo {
    private val deviceDao = db.deviceDao()
    /**
     * The scene database holds group-device relations, separate from the device database used by
     * deviceDao.
     */
    private val scebedb = SceneDatabase.getInstance(AppHelper.context)
    private val groupDeviceRelationDao = scebedb.groupDeviceRelationDao()
    private val deviceApi = DeviceRetrofitClient.apiService

    /**
     *  窗帘
     */
    suspend fun fetchAllcurtainsDevices(gatewayId: String): MutableList<Device> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getAllCurtainsDevice(gatewayId)
        }

    /**
     *  灯
     */
    suspend fun fetchOffColorDevices(gatewayId: String): MutableList<Device> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getOffDevices(gatewayId)
        }

    suspend fun fetchAllColorHomeDevices(gatewayId: String, roomId: String): MutableList<Device> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getAllHomeDevices(gatewayId, roomId)
        }

    suspend fun groupBindingDevice(device: Device): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.groupBindingDevice(device)
        }

    suspend fun deleteDeviceGroup(group: Group, device: Device): BaseResponse<Boolean> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.deleteDeviceGroup(device,group)
        }

    suspend fun addDeviceSetGroup(device: Device, groupList: String): BaseResponse<Boolean> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.addDeviceSetGroup(device,groupList)
        }

    suspend fun clearDeviceGroup(device: Device): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.clearDeviceGroup(device)
        }

    suspend fun deviceClearAllGroup(deviceId: String): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.deviceClearAllGroup(deviceId)
        }

    suspend fun deviceClearJointControl(zigbeeMac: String): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.deviceClearJointControl(zigbeeMac)
        }


    /**
     * Only the local relation rows for this device are removed. This does not contact the server,
     * so pair it with deviceClearAllGroup when the remote side must change too.
     */
    suspend fun fetchDeviceClearAllGroup(deviceId: String) {
        // Room's withTransaction suspends and runs on its own transaction dispatcher, which is why
        // no withContext is used here.
        scebedb.withTransaction {
            groupDeviceRelationDao.deleteGroupDeviceByDeviceId(deviceId)
        }
    }

    /**
     * Deletes a single relation row by its own id, not by device id. Nothing happens if no row has
     * that id.
     */
    suspend fun deleteRelation(groupDeviceRelationBeanId: String) {
        scebedb.withTransaction {
            groupDeviceRelationDao.deleteGroupDeviceById(groupDeviceRelationBeanId)
        }
    }

    suspend fun fetchGroupDeviceRelationBeans(): BaseResponse<MutableList<Group>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.fetchGroupDeviceRelationBeans()
        }

    suspend fun fetchGroups(): BaseResponse<MutableList<Group>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.fetchGroup()
        }

    /**
     * 获取联动列表
     * @param gatewayId 网关id
     * @param startDeviceMac 传感器Mac地址
     * @param startProductType 根据控制器形式获取
     */
    suspend fun getLinkageList(
        gatewayId: String, startDeviceMac: String, startProductType: String
    ) = withContext(Dispatchers.IO) {
        return@withContext deviceApi.getLinkageList(
            gatewayId,
            startDeviceMac,
            startProductType
        )
    }

    suspend fun switchActuationOpenOrClose(deviceId: String, open: Boolean): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.switchActuationOpenOrClose(deviceId, open)
        }

    suspend fun setCardPowerOnDelaySetting(deviceId: String, time: Int): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.setCardPowerOnDelaySetting(deviceId, time)
        }

    suspend fun switchRelayOpenOrClose(deviceId: String, open: Boolean): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.switchRelayOpenOrClose(deviceId, open)
        }

    suspend fun deleteLiandongDevice(id: String): BaseResponse<Boolean> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.deleteLiandongDevice(id)
        }

    suspend fun switchorSyncNetWork(
        endId: String, startDeviceId: String, endType: String, mode: String
    ): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // startUids is a JSON array whose single element is the map serialized as a string, not as
        // an object. For startDeviceId "abc" the value sent is ["{\"id\":\"abc\"}"], because
        // JsonArray.add(String) stores a string primitive. The API is passed this exact text, so
        // keep the shape.
        val jsonArray = JsonArray()
        val map = HashMap<String, String>()
        map["id"] = startDeviceId
        val json = Gson().toJson(map)
        jsonArray.add(json)
        // The array is built fresh per call, so it always holds exactly one entry, the start
        // device. A second start device would need another element added before this point.
        val startUids = jsonArray.toString()
        return@withContext deviceApi.switchorSyncNetWork(
            endId,
            startUids,
            endType,
            mode
        )
    }

    suspend fun switchCustomizeNetWork(
        endId: String,
        startDeviceId: String,
        actions: String,
        endType: String,
        mode: String,
        startSwitchState: String
    ): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // Builds startUids in the same string-in-array form as switchorSyncNetWork, so both
        // endpoints receive an identical encoding for the start device.
        val jsonArray = JsonArray()
        val map = HashMap<String, String>()
        map["id"] = startDeviceId
        val json = Gson().toJson(map)
        jsonArray.add(json)
        val startUids = jsonArray.toString()
        // Named arguments keep this safe if the API declares its parameters in a different order
        // from this method's signature.
        return@withContext deviceApi.switchCustomizeNetWork(
            actions = actions,
            startUids = startUids,
            mode = mode,
            endType = endType,
            endId = endId,
            startSwitchState = startSwitchState
        )
    }

    /**
     * Unlike the create calls, this sends the existing linkage id and no startUids, so the start
     * device of a linkage is never changed here.
     */
    suspend fun switchUpdateNetWork(
        endId: String,
        actions: String, endType: String, id: String, mode: String
    ) = withContext(Dispatchers.IO) {
        return@withContext deviceApi.switchUpdateNetWork(
            actions = actions,
            id = id,
            mode = mode,
            endType = endType,
            endId = endId,
        )
    }

    /**
     * Unlike the other methods, this returns from withContext with an expression body instead of a
     * labelled return. The behaviour is the same.
     */
    suspend fun getInfraredDevice(device: Device): BaseResponse<MutableList<TimedTaskReqDTO>> {
        return withContext(Dispatchers.IO) {
            deviceApi.getInfraredDevice(device)
        }
    }

    suspend fun updateInfraredDevice(
        device: Device,
        number: Int,
        taskInterval: Int,
        repeatTime: Int,
        startTime: String,
        onoff: Boolean,
        model: Int,
        direction: Int,
        speed: Int,
        degrees: Int,
        taskEnable: Int,
    ): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            // onoff is sent as 1 for true and 0 for false. The remaining values are forwarded
            // under the API's own parameter names, so check those names rather than the positions
            // when editing this call.
            return@withContext deviceApi.updateInfraredDevice(
                device = device,
                number = number,
                month = startTime,
                hour = taskInterval,
                minute = repeatTime,
                day = taskEnable,
                onoff = if (onoff) 1 else 0,
                model = model,
                direction = direction,
                speed = speed,
                degrees = degrees,
            )
        }

    suspend fun switchStatusDevice(device: Device, isChecked: Int, number: Int) =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.switchStatusDevice(device, isChecked, number)
        }

    suspend fun deleteTimedTaskDevice(device: Device, number: Int) =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.deleteTimedTaskDevice(device, number)
        }

    suspend fun getGatewayTimedTask(gateway: Gateway): BaseResponse<MutableList<GatewayTimedTask>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.getGatewayTimedTask(gateway)
        }

    suspend fun clearGatewayTimedTask(gateway: Gateway): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.clearGatewayTimedTask(gateway)
        }

    suspend fun modifyGatewayTimedTaskEnable(id: String, taskEnable: Int) =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.modifyGatewayTimedTaskEnable(id, taskEnable)
        }

    suspend fun setBrightnessPercentageRequest(device: Device, percentage: Int) =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.setBrightnessPercentageRequest(device, percentage)
        }

    suspend fun setOffLamp(device: Device) = withContext(Dispatchers.IO) {
        return@withContext deviceApi.setOffLamp(device)
    }
}
