/*
 * Serves a device detail screen by wrapping DeviceRepo and GatewayRepo. Local device and group
 * lookups are re-emitted as flows with query errors swallowed, so a failed lookup just ends its
 * flow with no item. Zigbee control and reconnection first load the device's gateway by gatewayId
 * and hand its zigbeeMac to the repo, while WiFi variants pass only the device. checkHome gates
 * actions on the current home's user relation and shows a toast when denied.
 */
package com.torbenix.module_device.ui.devicedetail

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.service.HomeService
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

open class DeviceDetailViewModel : ViewModel() {
    val gatewayRepo = GatewayRepo.INSTANCE
    val deviceRepo = DeviceRepo.INSTANCE
    var mDevice: Device? = null
    var selectedDevice: Device? = null
    /**
     * catch sits upstream of collect, so it only absorbs repo errors; an exception thrown while
     * emitting to this flow's collector still propagates.
     */
    fun observeDevice(deviceId: String): Flow<Device> = flow {
        deviceRepo.fetchLocalDevice(deviceId)
            .catch {
                // 忽略查询异常
            }
            .collect {
                emit(it)
            }
    }

    /**
     * Same flow as observeDevice for the same id.
     */
    fun getDeviceFlow(deviceId: String): Flow<Device> = observeDevice(deviceId)

    /**
     * A null mac is looked up as an empty string rather than rejected.
     */
    fun getDeviceInfoByMac(deviceMac: String?): Flow<Device> = flow {
        deviceRepo.fetchLocalDeviceByMac(deviceMac ?: "")
            .catch {
                // 忽略查询异常
            }
            .collect {
                emit(it)
            }
    }

    fun observeVoiceDevice(deviceId: String): Flow<Device> = flow {
        deviceRepo.fetchLocalDevice(deviceId)
            .catch {
                // 忽略查询异常
            }
            .collect {
                emit(it)
            }
    }

    fun observeVoiceGroup(groupId: String): Flow<Group> = flow {
        deviceRepo.fetchLocalGroupFlow(groupId)
            .catch {
                // 忽略查询异常
            }
            .collect {
                emit(it)
            }
    }


    /**
     * The home id is read from SPUtil when the flow is collected, not when this function is
     * called.
     */
    suspend fun fetchIRDevices(): Flow<BaseResponse<List<Device>>> = flow<BaseResponse<List<Device>>> {
        val homeId = SPUtil.getString("home_id")
        emit(deviceRepo.fetchIRDevices(homeId))
    }

    /*
    * 获取设备数据
    * */
    suspend fun fetchLocalDeviceNotFlow(deviceId: String?): Device? {
        // A null id is passed on as an empty string.
        return deviceRepo.fetchLocalDeviceNotFlow(deviceId ?: "")
    }

    /*
    * 获取本地保存的 刷新的 设备数据
    * */
    suspend fun fetchLocalDevices(device: Device): List<Device> {
        // Both !! checks throw before any repo call if the device lacks zigbeeMac or gatewayId.
        val zigbeeMac = device.zigbeeMac!!
        val gatewayId = device.gatewayId!!
        return deviceRepo.newFetchLocalZigbeeDevices(zigbeeMac, gatewayId)
    }

    /*
    * switch switch 功能控制
    * */
    suspend fun controlDeviceSwitch(device: Device) {
        // A null gatewayId or a missing gateway throws here; a gateway with null zigbeeMac sends
        // an empty string.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        val s = gateway!!.zigbeeMac ?: ""
        deviceRepo.controlDeviceSwitch(device, s)
    }

    /*
    * WIFI Switch Switch功能控制
    * */
    suspend fun controlWiFiDeviceSwitch(device: Device) {
        deviceRepo.controlWiFiDeviceSwitch(device)
    }

    /*
    *  窗帘 滑动控制
    * */
    suspend fun controlDevicePercentageSwitch(device: Device, progress: Int) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        // A device whose od equals this code gets progress as an Int, others as text, e.g. 40
        // becomes "40"; both need a gateway with a non-null zigbeeMac.
        if (device.od == "0FAA0E02") {
            deviceRepo.controlCurtaine0FAA0E02Percent(device, progress, gateway!!.zigbeeMac!!)
        } else {
            deviceRepo.controlCurtainPercent(device, progress.toString(), gateway!!.zigbeeMac!!)
        }
    }

    suspend fun controlWiFiDevicePercentageSwitch(device: Device, progress: Int) {
        deviceRepo.controlWiFiCurtainPercent(device, progress)
    }

    /*
*  修改设备云端
* */
    fun modifyDevice(device: Device): Flow<BaseResponse<Device>> = flow<BaseResponse<Device>> {
        emit(deviceRepo.modifyDevice(device))
    }

    private suspend fun getCurrentHome(): Home? {
        return ARouter.getInstance().navigation(HomeService::class.java).fetchCurrentHome()
    }

    //判断权限
    suspend fun checkHome(): Boolean {
        val home = getCurrentHome()
        // Relation 2 passes; relation 1 or no current home shows the toast and returns false.
        if (home != null && home.appUserHomeRelation != 1) {
            return true
        }
        ToastUtils.showToast(R.string.operation_no_permission)
        return false
    }

    suspend fun reconnectionDevice(device: Device): BaseResponse<String> {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        // Unlike the control methods, a missing gateway does not throw here; an empty mac is sent
        // instead.
        return deviceRepo.reconnectionDevice(gateway?.zigbeeMac ?: "", device)
    }
}
