package com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_home.db.entity.Room

import kotlinx.coroutines.flow.Flow

import pers.dpal.common.util.SPUtil

/**
 * Shared by the device-type picker and its room pages: the devices picked so far and their count,
 * and the actions the scene already has (only their number is used, for the 30-action limit).
 */
class NewSelectExecuteTypeViewModel : ViewModel() {

    //已选择数量
    val selectCount = MutableLiveData(0)

    //已选择设备
    val selectDevices = ArrayList<Device>()

    private var executes: List<Device>? = null

    //场景已有的执行设备
    val executeDevices: List<Device>?
        get() = executes

    fun setExecuteDevices(devices: List<Device>?) {
        executes = devices
    }

    //当前家庭的房间
    fun fetchLocalRooms(): Flow<List<Room>> =
        RoomRepo.INSTANCE.flowLocalRooms(SPUtil.getString("home_id"))

    //ZigBee或红外设备
    suspend fun fetchLocalDevices(type: Int?): List<Device> {
        val deviceService = ARouter.getInstance().navigation(DeviceService::class.java)
        return if (type == DeviceType.IR.type) deviceService.fetchLocalSceneIRs() else deviceService.fetchLocalZigbees()
    }
}
