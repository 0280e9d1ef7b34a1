package com.torbenix.module_device.repo

import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.net.BaseResponse

class DeviceRepo {
    /**
     * db must already be initialised when a DeviceRepo is constructed, because the DAO is fetched
     * once here and reused by every query.
     */
    val deviceDao: DeviceDao = db.deviceDao()

    /**
     * IR
     */
    suspend fun fetchHomeIRDevicesTypeOrderHomeAndLikeName(
        homeId: String,
        name: String,
        type1: Int
    ): Flow<List<Device>> {
        // withContext only moves the creation of the Flow onto IO; the database queries run later,
        // in whatever context the caller collects on, not here.
        return withContext(Dispatchers.IO) {
            deviceDao.getIRDevicesTypeOrderHomeAndLikeName(
                homeId,
                name,
                type1,
            )
        }
    }

    suspend fun fetchHomeIRDevicesTypeOrderTimeAndLikeName(
        homeId: String,
        name: String,
        type1: Int,
        type2: Int,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getIRDevicesTypeOrderTimeAndLikeName(
                homeId,
                name,
                type1,
                type2,
            )
        }
    }

    /**
     * This overload takes a single type, while the one above takes two, so callers choose the
     * query by how many types they filter on.
     */
    suspend fun fetchHomeIRDevicesTypeOrderTimeAndLikeName(
        homeId: String,
        name: String,
        type1: Int,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getIRDevicesTypeOrderTimeAndLikeName(
                homeId,
                name,
                type1,
            )
        }
    }

    /**
     * WIFI
     */
    suspend fun addWifiDevice(device: Device): BaseResponse<List<Device>> {
        // The block builder receives this repo, so the request body can reach deviceDao or other
        // members; the whole call, including any network or database work, runs on the IO
        // dispatcher.
        return withContext(Dispatchers.IO, addWifiDeviceBlock(this, device))
    }

    suspend fun deleteWifiDevice(device: Device): BaseResponse<String> {
        return withContext(Dispatchers.IO, deleteWifiDeviceBlock(this, device))
    }

    /**
     * gatewayId picks the gateway whose devices are all closed; the response body is untyped.
     */
    suspend fun allCloseDevice(gatewayId: String): BaseResponse<Any> {
        return withContext(Dispatchers.IO, allCloseDeviceBlock(this, gatewayId))
    }

    suspend fun fetchHomeWifiDevices(
        homeId: String,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getWifiDevices(
                homeId,
            )
        }
    }

    suspend fun fetchHomeWifiDevicesOrderHome(
        homeId: String,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getWifiDevicesOrderHome(
                homeId,
            )
        }
    }

    suspend fun fetchHomeWifiDevicesOrderTime(
        homeId: String,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getWifiDevicesOrderTime(
                homeId,
            )
        }
    }

    suspend fun fetchHomeWifiDevicesOrderHomeAndLikeName(
        homeId: String,
        name: String,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getWifiDevicesOrderHomeAndLikeName(
                homeId,
                name,
            )
        }
    }

    suspend fun fetchHomeWifiDevicesOrderTimeAndLikeName(
        homeId: String,
        name: String,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getWifiDevicesOrderTimeAndLikeName(
                homeId,
                name,
            )
        }
    }


    suspend fun fetchHomeWifiDevicesCurtainOrderHome(
        homeId: String,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            // "WifiCurtain" is passed as a fixed filter value, so only devices matching that value
            // come back; the caller cannot widen the filter.
            deviceDao.getWifiDevicesCurtainOrderHome(
                homeId,
                "WifiCurtain"
            )
        }
    }

    suspend fun fetchHomeWifiDevicesCurtainOrderTime(
        homeId: String,
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getWifiDevicesCurtainOrderTime(
                homeId,
                "WifiCurtain"
            )
        }
    }
}
