/*
 * Keeps the room list for the add-Wi-Fi-device flow and saves a new Wi-Fi device under the current
 * home. The room list lives in one field that fetchLocalRooms, getRooms and setRooms all read or
 * write. saveWifiDevice reads the home id from SPUtil, looks up that home's gateway, fills in the
 * device and emits the repository's response.
 */
package com.torbenix.module_device.ui.adddevice.addwifi.addbed

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_home.service.HomeService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class WifiAddBedViewModel : ViewModel() {
    private var rooms: List<Room>? = null
    val gatewayRepo = GatewayRepo.INSTANCE
    val deviceRepo = DeviceRepo.INSTANCE
    fun getRooms(): List<Room>? {
        return rooms
    }

    fun setRooms(rooms: List<Room>?) {
        this.rooms = rooms
    }

    /**
     * Runs on the IO dispatcher. If ARouter finds no HomeService, rooms is left as it was and that
     * earlier value, possibly null, is returned.
     */
    suspend fun fetchLocalRooms(): List<Room>? = withContext(Dispatchers.IO) {
        ARouter.getInstance().navigation(HomeService::class.java)
            ?.let { serviceInstance ->
                rooms = serviceInstance.fetchLocalRooms()
            }
        rooms
    }

    /**
     * A cold flow: nothing happens until it is collected, and each collection calls
     * addWiFiNewDevice again and emits exactly one response. The passed device is changed in
     * place.
     */
    fun saveWifiDevice(device: Device): Flow<BaseResponse<Device>> = flow {
        gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString("home_id"))?.let {
            // Links the device to the gateway found for the stored home id.
            device.gatewayId = it.id
            device.homeId = SPUtil.getString("home_id")
            val response = deviceRepo.addWiFiNewDevice(device)
            emit(response)
        } ?: run {
            // No gateway in the current home: the device is saved without one
            device.gatewayId = ""
            device.homeId = SPUtil.getString("home_id")
            val response = deviceRepo.addWiFiNewDevice(device)
            emit(response)
        }
    }
}
