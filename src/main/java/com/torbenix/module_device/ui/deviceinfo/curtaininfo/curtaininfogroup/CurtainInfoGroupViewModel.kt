/*
 * Passes group and device-group relation requests straight to the shared DeviceRepo singleton
 * without adding logic. Local queries hand back the repository's own Flows. Remote fetches are
 * wrapped in cold flows that call the repository on each collection and emit one BaseResponse. The
 * suspend functions return or discard the repository result directly.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo.curtaininfogroup

import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class CurtainInfoGroupViewModel : ViewModel() {

    /**
     * All instances use the one DeviceRepo.INSTANCE, so any state it holds is shared with every
     * other user of it.
     */
    private val deviceRepo = DeviceRepo.INSTANCE

    fun getDeviceRepo(): DeviceRepo {
        return deviceRepo
    }

    /*
        * fetch local groups type
        * */
    fun fetchLocalScenesType(type: String): Flow<List<Group>> {
        return deviceRepo.fetchLocalGroupScenesType(type)
    }

    /*
        * fetch local groups 查询本地分组
        */
    fun fetchLocalScenes(): Flow<List<Group>> {
        return deviceRepo.fetchLocalGroupScenes()
    }

    /*
        * fetch local bidirectional deviceId
        * 本地查询设备分组中间表
        * */

    fun fetchLocalDevice(deviceId: String): Flow<List<GroupDeviceRelationBean>> {
        return deviceRepo.fetchLocalGroupDeviceRelation(deviceId)
    }

    /*
        * fetch local bidirectional group by group_id
        * 本地查询分组
        * */
    fun fetchLocalGroupGroupId(groupId: String): Flow<Group?> {
        // May emit null, unlike selefecthLocalGroupNoFlow below, whose return type is non-null.
        return deviceRepo.fetchLocalGroupGroupId(groupId)
    }

    /*
        * delete group bidirectional
        * 设备删除分组中间表
        * */
    suspend fun deleteDeviceGroup(group: Group, device: Device): BaseResponse<Boolean> {
        return deviceRepo.deleteDeviceGroup(group, device)
    }

    /*
         *  set group for bidirectional
         *  设备添加分组
         * */
    suspend fun addDeviceSetGroup(
        device: Device,
        groupList: String
    ): BaseResponse<Boolean> {
        // groupList is forwarded as one String unchanged; no splitting or checks happen here.
        return deviceRepo.addDeviceSetGroup(device, groupList)
    }


    //查询分组
    fun fetchGroups(): Flow<BaseResponse<List<Group>>> = flow {
        emit(deviceRepo.fetchGroups())
    }

    //查询中间表
    fun fetchGroupDeviceRelationBeans(): Flow<BaseResponse<List<Group>>> = flow {
        // Emits the same response type as fetchGroups, a list of Group.
        emit(deviceRepo.fetchGroupDeviceRelationBeans())
    }

    suspend fun selefecthLocalGroupNoFlow(groupId: String): Group {
        return deviceRepo.fetchLocalGroupNoFlow(groupId)
    }

    /**
     * Calling this only obtains the Flow; nothing is read until it is collected.
     */
    suspend fun wordlocaldevice(deviceId: String): Flow<List<GroupDeviceRelationBean>> {
        return deviceRepo.fetchLocalDeviceRelation(deviceId);
    }

    suspend fun deviceClearAllGroup(
        deviceId: String,
    ): BaseResponse<String> {
        return deviceRepo.deviceClearAllGroup(deviceId)
    }

    /**
     * Returns nothing; the repository result is not passed back.
     */
    suspend fun fetchDeviceClearAllGroup(deviceId: String) {
        deviceRepo.fetchDeviceClearAllGroup(deviceId)
    }

    /**
     * Takes a relation row id, not a device or group id.
     */
    suspend fun deleteDeviceGroupBenDi(groupDeviceRelationBeanId: String) {

        deviceRepo.deleteRelation(groupDeviceRelationBeanId)

    }
}
