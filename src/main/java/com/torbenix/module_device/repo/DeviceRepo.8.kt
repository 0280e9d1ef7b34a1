package com.torbenix.module_device.repo

import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

// Fetches device flows for a gateway on the IO dispatcher, ordered by home or time and
// optionally filtered by name, for curtain, scene switch, socket and switch devices.
class DeviceRepo {
    /**
     * The DAO comes from db, which is resolved outside this class, so every repository instance
     * shares whatever database db points to.
     */
    private val deviceDao: DeviceDao = db.deviceDao()


    /**
     * withContext only moves the call that builds the Flow onto the IO dispatcher; collecting it
     * still runs on the caller's context unless the Flow itself switches threads.
     */
    suspend fun fetchGatewayZigbeeDevicesCurtainOrderTimeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        // name is passed to the DAO unchanged, so any wildcard wrapping for a LIKE match has to
        // happen in the query or in the caller.
        return@withContext deviceDao.getGatewayDevicesCurtainOrderTimeAndLikeName(
            gatewayId,
            name
        )
    }

    /**
     * Each fetch returns the DAO Flow as it is, with no caching, so two calls give two independent
     * Flows.
     */
    suspend fun fetchGatewayZigbeeDevicesSceneSwitchOrderHome(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getGatewayDevicesSceneSwitchOrderHome(gatewayId)
        }

    suspend fun fetchGatewayZigbeeDevicesSceneSwitchOrderTime(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getGatewayDevicesSceneSwitchOrderTime(gatewayId)
        }

    suspend fun fetchGatewayZigbeeDevicesSceneSwitchOrderHomeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        return@withContext deviceDao.getGatewayDevicesSceneSwitchOrderHomeAndLikeName(
            gatewayId,
            name
        )
    }

    suspend fun fetchGatewayZigbeeDevicesSceneSwitchOrderTimeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        return@withContext deviceDao.getGatewayDevicesSceneSwitchOrderTimeAndLikeName(
            gatewayId,
            name
        )
    }

    suspend fun fetchGatewayZigbeeDevicesSocketOrderHome(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getGatewayDevicesSocketOrderHome(gatewayId)
        }

    suspend fun fetchGatewayZigbeeDevicesSocketOrderTime(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getGatewayDevicesSocketOrderTime(gatewayId)
        }

    suspend fun fetchGatewayZigbeeDevicesSocketOrderHomeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        return@withContext deviceDao.getGatewayDevicesSocketOrderHomeAndLikeName(gatewayId, name)
    }

    suspend fun fetchGatewayZigbeeDevicesSocketOrderTimeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        return@withContext deviceDao.getGatewayDevicesSocketOrderTimeAndLikeName(gatewayId, name)
    }

    /**
     * Switches have only a home-ordered fetch, with no time-ordered or name-filtered variant.
     */
    suspend fun fetchGatewayZigbeeDevicesSwitchOrderHome(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getGatewayDevicesSwitchOrderHome(gatewayId)
        }

}
