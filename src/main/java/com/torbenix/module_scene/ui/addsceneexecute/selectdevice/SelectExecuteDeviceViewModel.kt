package com.torbenix.module_scene.ui.addsceneexecute.selectdevice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.DeviceGateway
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.service.GroupService

/**
 * Shared by the old action picker and its tab pages: the devices picked so far, their count, and
 * the actions the scene already has.
 */
class SelectExecuteDeviceViewModel : ViewModel() {

    //已选择数量
    val selectCount = MutableLiveData(0)

    //已选择设备
    val selectDevices = ArrayList<Device>()

    //场景已有的执行设备
    var executeDevices: List<Device>? = null

    /**
     * The rows of one tab: ZigBee and IR devices, the home's gateways, or its light, curtain and
     * RGBW groups, each wrapped as a DeviceGateway.
     */
    suspend fun fetchDeviceGateway(type: DeviceType): List<DeviceGateway> {
        val deviceService = ARouter.getInstance().navigation(DeviceService::class.java)
        return when (type) {
            DeviceType.ZIGBEE -> deviceService.fetchLocalZigbees().map { DeviceGateway(device = it) }
            DeviceType.IR -> deviceService.fetchLocalSceneIRs().map { DeviceGateway(device = it) }
            DeviceType.GATEWAY -> deviceService.fetchLocalGateways().filterNotNull().map { DeviceGateway(gateway = it) }
            DeviceType.GROUP -> {
                val groupService = ARouter.getInstance().navigation(GroupService::class.java)
                (groupService.fetchLocalGroupScenesTypeNotFlow("light") + groupService.fetchLocalGroupScenesTypeNotFlow("curtain") +
                    groupService.fetchLocalGroupScenesTypeNotFlow("rgbw"))
                    .map { DeviceGateway(group = it) }
            }
            else -> emptyList()
        }
    }
}
