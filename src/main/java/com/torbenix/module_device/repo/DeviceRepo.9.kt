package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Database reads for device lists; every query runs on Dispatchers.IO so callers may invoke these
 * from the main thread.
 */
class DeviceRepo {

    private val deviceDao = db.deviceDao()

    /**************************** Get From Database Devices **************************/

    suspend fun fetchGatewayZigbeeDevicesSwitchOrderTime(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            // Only building the Flow happens on IO here; the dispatcher it is later collected on
            // is decided by the collector, not by this withContext.
            deviceDao.getGatewayDevicesSwitchOrderTime(gatewayId)
        }

    suspend fun fetchGatewayZigbeeDevicesSwitchOrderHomeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesSwitchOrderHomeAndLikeName(gatewayId, name)
        }

    suspend fun fetchGatewayZigbeeDevicesSwitchOrderTimeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesSwitchOrderTimeAndLikeName(gatewayId, name)
        }

    suspend fun fetchGatewayZigbeeDevicesNotRoom(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesNotRoom(gatewayId)
        }

    suspend fun fetchGatewayWiFiDevices(homeId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getGatewayWifiDevices(homeId)
        }

    suspend fun fetchGatewayZigbeeDevicesOrderTime(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesOrderTime(gatewayId)
        }

    suspend fun fetchGatewayZigbeeDevicesOrderTimeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesOrderTimeAndLikeName(gatewayId, name)
        }

    suspend fun fetchOpenSwitchDevices(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getOpenSwitchDevices(gatewayId)
        }

    suspend fun getDeviceByName(name: String): List<Device> {
        return withContext(Dispatchers.IO) {
            // Unlike the fetch methods, this returns a one-time List snapshot, so later database
            // changes are not seen.
            deviceDao.getDeviceByName(name)
        }
    }

    suspend fun getDeviceByNameAndRoomId(name: String, roomId: String): List<Device> {
        return withContext(Dispatchers.IO) {
            deviceDao.getDeviceByNameAndRoomId(name, roomId)
        }
    }

    // Refreshes the gateway's Zigbee devices first, then reads the open switches from the database
    suspend fun fetchNewOpenSwitchDevices(gatewayId: String?): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            // A null gatewayId becomes an empty string for the refresh only; the query below still
            // receives the original nullable value.
            fetchZigbeeDevices(gatewayId ?: "")
            // Runs only after fetchZigbeeDevices returns, so the list reflects the refresh rather
            // than stale rows.
            deviceDao.getOpenSwitchDevices(gatewayId)
        }

}
