package com.torbenix.module_device.repo

import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

// Suspend queries that fetch gateway Zigbee devices from the device DAO, each run on the IO dispatcher.
class DeviceRepo {
    private val deviceDao: DeviceDao = db.deviceDao()
    /**
     * withContext only covers the call that builds this Flow. The query runs later, in the context
     * of whoever collects it, unless the Flow itself switches context.
     */
    suspend fun fetchGatewayZigbeeDevicesDoorlockOrderTime(gatewayId: String): Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesDoorlockOrderTime(gatewayId)
        }
    }

    /**
     * The name filter is passed straight through to the DAO. Any wildcard or escaping for the
     * match is up to the DAO query.
     */
    suspend fun fetchGatewayZigbeeDevicesDoorlockOrderHomeAndLikeName(gatewayId: String,
                                                                      name: String):
            Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesDoorlockOrderHomeAndLikeName(gatewayId, name)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesDoorlockOrderTimeAndLikeName(gatewayId: String,
                                                                      name: String):
            Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesDoorlockOrderTimeAndLikeName(gatewayId, name)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesSecurityOrderHome(gatewayId: String): Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesSecurityOrderHome(gatewayId)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesSecurityOrderTime(gatewayId: String): Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesSecurityOrderTime(gatewayId)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesSecurityOrderHomeAndLikeName(gatewayId: String,
                                                                      name: String):
            Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesSecurityOrderHomeAndLikeName(gatewayId, name)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesSecurityOrderTimeAndLikeName(gatewayId: String,
                                                                      name: String):
            Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesSecurityOrderTimeAndLikeName(gatewayId, name)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesLightOrderHome(gatewayId: String): Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesLightOrderHome(gatewayId)
        }
    }

    suspend fun fetchGatewayZigbeeDevicesLightOrderTime(gatewayId: String): Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesLightOrderTime(gatewayId)
        }
    }

    /**
     * Unlike the Flow variants, this returns a finished List. The query itself runs on the IO
     * dispatcher, and the caller suspends until it completes. Later changes to the data are not
     * seen.
     */
    suspend fun fetchGatewayZigbeeDevicesLightOrderTimeOrVoice(gatewayId: String): List<Device>{
        // Callers on the main thread can call this directly, because the blocking read happens on
        // IO.
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesLightOrderTimeOrVoice(gatewayId)
        }
    }

    /**
     * This is also a one-shot List read on IO. It is not observed for later changes.
     */
    suspend fun fetchGatewayZigbeeDevicesLightOrVoice(gatewayId: String): List<Device>{
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesLight(gatewayId)
        }
    }
}
