/*
 * Supplies a device-linking screen with rooms, candidate devices and a relation request, drawn
 * from local repositories and a DeviceService found through ARouter. Each Flow method wraps a
 * repository call in a flow builder, so nothing runs until a caller collects it. The two local
 * queries end without emitting when their upstream fails, because their catch blocks are empty.
 * selectDevices is a public mutable list that callers fill and read.
 */
package com.torbenix.module_device.ui.selectjointcontroldevice

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.acEndDeviceMessage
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

class SelectJointControlDeviceViewModel: ViewModel() {

    val selectDevices: ArrayList<Device> = arrayListOf()

    val deviceRepo = DeviceRepo.INSTANCE
    private val roomRepo = RoomRepo.INSTANCE


    fun fetchLocalHomeScenes(): Flow<List<Room>> {
        return flow {
            // The home id is read from SPUtil each time the flow is collected, not when it is
            // created.
            val homeId = SPUtil.getString("home_id")
            roomRepo.flowLocalRooms(homeId).catch {
                //发生异常的情况下
            }.collect {
                emit(it)
            }
        }
    }

    fun getfetchDeviceNewCenterAc(device: Device):Flow<List<Device>> {
        return flow {
            // The device id is sent together with the fixed value 71.
            deviceRepo.fetchLocalDeviceNewCenterAc(device.id, 71).catch {

            }.collect{
                emit(it)
            }
        }
    }

    suspend fun fetchLocalArrayDevice(device: Device): List<Device> {
        val deviceModuleService = ARouter.getInstance()
                .navigation(DeviceService::class.java)

        // This check runs before the when below, so a device with type 71 or od2 "0FAC0503" never
        // reaches that branch choice.
        if (device.type == 71 || device.od2 == "0FAC0503") return  deviceModuleService.fetchLocalZigbeesAcair()


        when (device.od2) {
            "0FAA8A11" -> {
                // Null entries are dropped so the result matches List<Device>.
                return  deviceModuleService.fetchGatewayZigbeeFitIntelligenceAirDevices().filterNotNull()
            }
            else -> {
                return deviceModuleService.fetchLocalZigbeesCenterAcair()
            }
        }
    }

    fun addRelation(
        startDevice: Device,
        endDevice: Device
    ): Flow<BaseResponse<DataObject<MutableList<acEndDeviceMessage>>>> {

        return flow {

            val response: BaseResponse<DataObject<MutableList<acEndDeviceMessage>>> =
                if (startDevice.od2 == "0FAC0503" || endDevice.od2 == "0FAC0503") {
                    deviceRepo.addRelationPartner(startDevice, endDevice)
                } else {
                    deviceRepo.addRelation(startDevice, endDevice)
                }


            emit(response)

        }

    }

}
