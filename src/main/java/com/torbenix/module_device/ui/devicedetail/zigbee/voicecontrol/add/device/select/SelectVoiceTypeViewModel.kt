/*
 * Backs a screen that picks the target of a Zigbee voice-control binding. It reads the current
 * home id from SPUtil under "home_id", then loads that home's rooms, the devices under its
 * gateway, and its light or curtain groups. The repository calls that create or update a voice
 * virtual binding are each wrapped as a flow that emits one value. Callers keep the picked items
 * in selectDevices, selectGroups and selectedPosition between these calls.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.service.GroupService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class SelectVoiceTypeViewModel : ViewModel() {

    /**
     * The rooms, devices and gateway data all come from shared singleton repositories.
     */
    private val roomRepo = RoomRepo.INSTANCE

    // 存储选中的设备列表
    val selectDevices = ArrayList<Device>()
    val selectGroups = ArrayList<Group>()
    val deviceRepo = DeviceRepo.INSTANCE
    val gatewayRepo = GatewayRepo.INSTANCE

    fun fetchLocalHomeScenes(): Flow<List<Room>> {
        return flow {
            val homeId = SPUtil.getString("home_id")
            // The empty catch ends the stream quietly on an upstream error, so collectors see
            // completion with no exception.
            roomRepo.flowLocalRooms(homeId)
                .catch {}
                .collect { emit(it) }
        }
    }

    /**
     * Starts at -1, before any item is chosen.
     */
    var selectedPosition = -1 // 当前选中的项索引

    suspend fun fetchLocalDevice(type: Int): List<Device> {
        val homeId = SPUtil.getString("home_id")
        // 获取网关id
        val gatewayId = gatewayRepo.fetchLocalHomeGateway2(homeId)?.id ?: ""
        // Type 25 takes the curtain query and every other type takes the light query. For example,
        // 25 gives curtain devices and 1 gives light devices.
        return if (type == 25) { // 帘控查下时类型
            deviceRepo.fetchGatewayZigbeeDevicesCurtainOrderTimeOrVoice(gatewayId)
        } else {
            deviceRepo.fetchGatewayZigbeeDevicesLightOrVoice(gatewayId)
        }
    }

    suspend fun toConfigureVoiceDevice(
        device: Device?,
        endDevice: Device?,
        type: String?
    ): Flow<BaseResponse<String>> {
        // The repository call runs only when the flow is collected. A null argument throws
        // NullPointerException at collection time, not at this call.
        return flow { emit( deviceRepo.toConfigureVoiceDevice(device!!,endDevice!!,type!!))}
    }

    // 语音控制虚拟设备 --------------------
    suspend fun solVoiceAddVirtual(
        device: Device?,
        endDevice: Device?,
        type: String?
    ): Flow<BaseResponse<String>> {
        return flow { emit( deviceRepo.solVoiceAddVirtual(device!!,endDevice!!,type!!))}
    }

    suspend fun solVoiceAddVirtualGroup(
        device: Device?,
        endGroup: Group?,
        type: String?
    ): Flow<BaseResponse<String>> {
        return flow { emit( deviceRepo.solVoiceAddVirtualGroup(device!!,endGroup!!,type!!))}
    }


    suspend fun updToConfigureVoiceDevice(
        device: Device?,
        endDevice: Device?,
        voiceVirtual: VoiceVirtual?,
        type: String?
    ): Flow<BaseResponse<String>> {
        return flow { emit( deviceRepo.updToConfigureVoiceDevice(device!!,endDevice!!,voiceVirtual!!,type!!))}
    }

    suspend fun updToConfigureVoiceGroup(
        device: Device?,
        endGroup: Group?,
        voiceVirtual: VoiceVirtual?,
        type: String?
    ): Flow<BaseResponse<String>> {
        return flow { emit( deviceRepo.updToConfigureVoiceGroup(device!!,endGroup!!,voiceVirtual!!,type!!))}
    }

    /**
     * LIGHTING maps to "light" groups and CURTAINS to "curtain" groups. Each group is wrapped in a
     * DeviceGateway with only group set, and any other type returns an empty list.
     */
    suspend fun fetchDeviceGateway(type: DeviceType): List<DeviceGateway> {

        val devices = ArrayList<DeviceGateway>()
        val groups: List<Group>
        when (type) {
            DeviceType.LIGHTING -> {
                groups = fetchLocalGroupType("light")
            }
            DeviceType.CURTAINS -> {
                groups = fetchLocalGroupType("curtain")
            }
            else -> return devices
        }
        groups.forEach { group ->
            devices.add(DeviceGateway(group = group))
        }
        return devices
    }

    private suspend fun fetchLocalGroupType(type: String): List<Group> {
        // GroupService is looked up through ARouter on every call.
        return ARouter.getInstance()
            .navigation(GroupService::class.java)
            .fetchLocalGroupScenesTypeNotFlow(type)
    }
}
