package com.torbenix.module_scene.ui.group.grouplights.bindingdevice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

/**
 * Shared by the bind and unbind screens and their room pages: the home's lamps or curtains, its rooms, and the
 * number of devices ticked (old: with the group's current members, new: ticked on this screen).
 */
class GroupBindingDeviceViewMode : ViewModel() {

    private val roomRepo = RoomRepo.INSTANCE
    private val groupRepo = GroupRepo.INSTANCE

    val oldselectCount = MutableLiveData(0)
    val newselectCount = MutableLiveData(0)

    private fun deviceService() = ARouter.getInstance().navigation(DeviceService::class.java)

    /** Colour (RGBW) lamps. */
    fun fetchLocalLamp(): Flow<List<Device>> = flow { emit(deviceService().fetchLocalLamp()) }

    /** Two-colour-temperature lamps. */
    fun fetchLocalDeviceColor(): Flow<List<Device>> = flow { emit(deviceService().fetchLocalTemper()) }

    fun fetchLocalDeviceCurtains(): Flow<List<Device>> = flow { emit(deviceService().fetchLocalCurtions()) }

    fun fetchLocalHomeScenes(): Flow<List<Room>> = flow {
        roomRepo.flowLocalRooms(SPUtil.getString("home_id"))
            .catch {}
            .collect { emit(it) }
    }

    suspend fun bindDevice(deviceId: String, group: Group): BaseResponse<Boolean> =
        groupRepo.addDeviceAllGroup(deviceId, group.id, group.type)

    suspend fun unbindDevice(relation: GroupDeviceRelationBean): BaseResponse<Boolean> =
        groupRepo.deleteDeviceGroup(relation)

    /** The home's groups and their members from the cloud into Room, where the group screens read them. */
    suspend fun refreshGroups() = groupRepo.fetchGroups()
}
