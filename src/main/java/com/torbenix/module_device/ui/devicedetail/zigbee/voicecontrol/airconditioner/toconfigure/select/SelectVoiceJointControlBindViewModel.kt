/*
 * Provides flows and one suspend lookup for a screen that binds devices for voice joint control.
 * It loads local rooms for the stored home and candidate devices related to a chosen device, and
 * it creates voice or voice/infrared relations through the device repository. The local flows
 * re-emit each repository list. Their empty catch blocks absorb upstream errors, so collectors see
 * completion instead of an exception.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.select

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class SelectVoiceJointControlBindViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE
    private val roomRepo = RoomRepo.INSTANCE

    fun fetchLocalHomeScenes(): Flow<List<Room>> = flow {
        // Rooms are scoped to the home id stored in preferences under "home_id".
        val homeId = SPUtil.getString("home_id")
        roomRepo.flowLocalRooms(homeId)
            .catch {
            }.collect {
                emit(it)
            }
    }

    val selectDevices: ArrayList<Device> = ArrayList()

    fun getfetchDeviceNewCenterAc(device: Device): Flow<List<Device>> {
        return  flow {
            // Queries by the chosen device's id together with the fixed value 71.
            deviceRepo.fetchLocalDeviceNewCenterAc(device.id, 71)
                .catch {
                }.collect {
                    emit(it)
                }
        }
    }

    /**
     * The result does not depend on device. It is the gateway Zigbee air device list from the
     * DeviceService that ARouter resolves, with null entries removed.
     */
    suspend fun fetchLocalArrayDevice(device: Device): List<Device> {
        val deviceService =
            ARouter.getInstance().navigation(DeviceService::class.java)
        val devicesFitted = deviceService.fetchGatewayZigbeeFitIntelligenceAirDevices()
        return devicesFitted.filterNotNull()
    }

    fun addVoiceRelation(startDevice: Device, endDevice: Device): Flow<BaseResponse<String>> =
        flow {
            // The repository call runs only when the flow is collected, once per collection, and
            // emits a single response.
            emit(deviceRepo.addVoiceRelation(startDevice, endDevice))
        }
    fun addVoiceOrInfraredRelation(startDevice: Device, endDevice: Device,zhuDevice: Device): Flow<BaseResponse<String>> =
        flow {
            emit(deviceRepo.addVoiceOrInfraredRelation(startDevice, endDevice,zhuDevice))
        }
}
