package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Device repository queries and updates: deleting and updating devices, and reading local
 * devices, rooms and gateway device lists as flows or paging sources.
 */
class DeviceRepo {

    /**
     * The DAO is taken once from the shared db when the repository is built, so every call here
     * goes through the same instance.
     */
    private val deviceDao = db.deviceDao()

    /**
     * The delete runs on IO so callers on the main thread do not block while it completes.
     */
    suspend fun deleteByZigbeeMac(zigbeeMac: String) = withContext(Dispatchers.IO) {
        deviceDao.deleteByZigbeeMac(zigbeeMac)
    }

    suspend fun updateDevice(device: Device) = withContext(Dispatchers.IO) {
        deviceDao.updateSceneWithoutDeal(device)
    }

    /**
     * This is suspend but not switched to IO; it only returns a Flow, and the query runs when it
     * is collected.
     */
    suspend fun fetchLocalDevicesByName(name: String) :Flow<List<Device>> = deviceDao.getDevicesByName(name)

    /**
     * Unlike its neighbours this runs on the caller's dispatcher, so the caller chooses the thread
     * for this lookup.
     */
    suspend fun getIRDevice(deviceId: String): Device = deviceDao.getIRDevice(deviceId)

    /**
     * The paging source is returned without being loaded, so it is safe to call on any thread.
     */
    fun fetchLocalRoomDevicePagingSource(roomId: String) = deviceDao.getRoomDevicesPagingSource(roomId)

    //房间内的device
    fun fetchLocalRoomDeviceFlow(roomId: String) = deviceDao.getRoomDevicesFlow(roomId)

    fun fetchLocalRoomHomeDeviceFlow(gatewayId: String) = deviceDao.getRoomHomeDevicesFlow(gatewayId)

    fun fetchLocalRoomDeviceByName(name: String,roomId: String) = deviceDao.getRoomDevicesByName(name,roomId)

    suspend fun fetchGatewayZigbeeDevices(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getGatewayDevices(gatewayId)
    }

    suspend fun fetchGatewayZigbeeAcairDevices(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getGatewayZigbeeAcairDevices(gatewayId)
    }

    suspend fun fetchGatewayZigbeeCenterAcairDevices(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getGatewayZigbeeCenterAcairDevices(gatewayId)
    }

    suspend fun fetchGatewayZigbeeFitIntelligenceAirDevices(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getGatewayZigbeeFitIntelligenceAirDevices(gatewayId)
    }

    /**
     * Only building the Flow runs on IO; the query runs later in whatever context collects it, so
     * the collector must not block the main thread on it.
     */
    suspend fun fetchGatewayZigbeeDevicesOrderLikeName(gatewayId:String,name: String) :Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getGatewayDevicesLikeName(gatewayId,name)
    }

    suspend fun fetchGatewayZigbeeDevicesRelayOrderHome(gatewayId: String): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getGatewayDevicesRelayOrderHome(gatewayId)
    }

    suspend fun fetchGatewayZigbeeDevicesRelayOrderTime(gatewayId: String): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getGatewayDevicesRelayOrderTime(gatewayId)
    }

    suspend fun fetchGatewayZigbeeDevicesRelayOrderHomeAndLikeName(
        gatewayId: String,name: String): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getGatewayDevicesRelayOrderHomeAndLikeName(gatewayId,name)
    }

}
