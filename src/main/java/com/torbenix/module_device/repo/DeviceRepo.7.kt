package com.torbenix.module_device.repo

import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Suspend queries that fetch gateway Zigbee device lists, run on the IO dispatcher.
class DeviceRepo {

    /**
     * Resolved once per instance, so every query from this repo goes through the same DAO.
     */
    private val deviceDao = db.deviceDao()

    /**
     * Both gatewayId and name are nullable and go to the DAO unchanged, so how a null filter
     * matches rows is decided by the query, not here.
     */
    suspend fun fetchGatewayZigbeeDevicesLightOrderHomeAndLikeName(
        gatewayId: String?,
        name: String?
    ): Flow<List<Device>> {
        // withContext covers only the call that builds the Flow. Emissions happen later, when the
        // flow is collected, in the collector's context unless the flow itself switches
        // dispatcher.
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesLightOrderHomeAndLikeName(gatewayId, name)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesLightOrderTimeAndLikeName(
        gatewayId: String?,
        name: String?
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesLightOrderTimeAndLikeName(gatewayId, name)
        }
    }

    /**
     * Same IO caveat as the light queries: only the Flow is created here.
     */
    suspend fun fetchGatewayZigbeeDevicesPusherOrderHome(gatewayId: String?): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesPusherOrderHome(gatewayId)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesPusherOrderTime(gatewayId: String?): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesPusherOrderTime(gatewayId)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesPusherOrderHomeAndLikeName(
        gatewayId: String?,
        name: String?
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesPusherOrderHomeAndLikeName(gatewayId, name)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesPusherOrderTimeAndLikeName(
        gatewayId: String?,
        name: String?
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesPusherOrderTimeAndLikeName(gatewayId, name)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesCurtainOrderHome(gatewayId: String?): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesCurtainOrderHome(gatewayId)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesCurtainOrderTime(gatewayId: String?): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesCurtainOrderTime(gatewayId)
        }
    }

    /**
     * Unlike its neighbours this returns a plain List, so the query runs to completion inside the
     * IO block and the caller suspends until the whole result is loaded.
     */
    suspend fun fetchGatewayZigbeeDevicesCurtainOrderTimeOrVoice(
        gatewayId: String?
    ): List<Device> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesCurtainOrderTimeOrVoice(gatewayId)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesCurtainOrderHomeAndLikeName(
        gatewayId: String?,
        name: String?
    ): Flow<List<Device>> {
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesCurtainOrderHomeAndLikeName(gatewayId, name)
        }
    }

}
