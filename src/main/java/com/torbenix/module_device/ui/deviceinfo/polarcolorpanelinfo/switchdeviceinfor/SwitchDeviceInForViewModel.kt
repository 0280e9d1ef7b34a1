/*
 * Gathers what the linkage target picker lists and keeps what is picked. Devices come from the
 * DeviceService found through ARouter, rooms from RoomRepo for the home id saved in SPUtil, and
 * groups from GroupService, one call per group kind. The picked devices and groups sit in plain
 * lists on this view model, so they outlive any one room page.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.service.GroupService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

import pers.dpal.common.util.SPUtil

/**
 * The panel-linkage target picker: the home's lights, curtains, RGBW lamps and groups, its rooms
 * (one page each), and the device or group picked.
 */
class SwitchDeviceInForViewModel : ViewModel() {

    private val roomRepo = RoomRepo.INSTANCE

    val selectDevices = ArrayList<Device>()
    val selectGroup = ArrayList<Group>()

    var selectedPosition = -1

    /**
     * Looked up through ARouter on each call, not cached.
     */
    private fun deviceService() = ARouter.getInstance().navigation(DeviceService::class.java)

    suspend fun fetchLocalTemperDevice(): List<Device> = deviceService().fetchLocalTemper()

    suspend fun fetchLocalZigbees(): List<Device> = deviceService().fetchLocalZigbees()

    suspend fun fetchLocalLampDevice(): List<Device> = deviceService().fetchLocalLamp()

    fun fetchLocalHomeScenes(): Flow<List<Room>> = flow {
        // An error in the room flow is swallowed and just ends this flow.
        roomRepo.flowLocalRooms(SPUtil.getString("home_id"))
            .catch {}
            .collect { emit(it) }
    }

    /** The groups of the given kind (every kind for GROUP), each wrapped for the picker. */
    suspend fun fetchDeviceGateway(type: DeviceType): List<DeviceGateway> {
        val groupService = ARouter.getInstance().navigation(GroupService::class.java)
        val kinds = when (type) {
            DeviceType.LIGHTING -> listOf("light")
            DeviceType.CURTAINS -> listOf("curtain")
            DeviceType.RGBWING -> listOf("rgbw")
            else -> listOf("light", "curtain", "rgbw")
        }
        // Any other type, such as GROUP, makes three lookups whose groups are joined light first,
        // then curtain, then rgbw; each wrapper carries only the group.
        return kinds.flatMap { groupService.fetchLocalGroupScenesTypeNotFlow(it) }.map { DeviceGateway(group = it) }
    }
}
