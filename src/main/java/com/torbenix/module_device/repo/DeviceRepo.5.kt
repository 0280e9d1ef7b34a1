package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Suspend functions that fetch a gateway's Zigbee device flows from the DAO on the IO dispatcher,
// by category, ordering and name.
class DeviceRepo {
    /**
     * The DAO is fetched once, when the repository is built, and every fetch function shares it.
     * Creating a DeviceRepo therefore needs db to be usable already.
     */
    private val deviceDao = db.deviceDao()

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the RELAY category
     * for a specific gateway, ordered by time, filtered by the provided name.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @param name The name to filter the Zigbee devices by.
     * @return A Flow of a list of Zigbee Devices with the RELAY category, ordered by time and filtered by name.
     */
    suspend fun fetchGatewayZigbeeDevicesRelayOrderTimeAndLikeName(
        gatewayId: String?,
        name: String?
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Only the call that builds and returns the Flow runs inside withContext(Dispatchers.IO).
        // Collecting it later does not run on this dispatcher because of this wrapper, so the
        // thread a query runs on when it emits is whatever the DAO's Flow gives it. Both gatewayId
        // and name go through unchanged, null included, so any null handling or LIKE wildcard
        // wrapping of name is left to the DAO query.
        deviceDao.getGatewayDevicesRelayOrderTimeAndLikeName(gatewayId, name)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the CENTRALCONDITIONER
     * category for a specific gateway, ordered by home.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @return A Flow of a list of Zigbee Devices with the CENTRALCONDITIONER category, ordered by home.
     */
    suspend fun fetchGatewayZigbeeDevicesCentralconditionerOrderHome(
        gatewayId: String?,
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Same pattern as the relay fetch: the IO switch covers only getting the Flow. A null
        // gatewayId goes straight to the DAO.
        deviceDao.getGatewayDevicesCentralconditionerOrderHome(gatewayId)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the CENTRALCONDITIONER
     * category for a specific gateway, ordered by time.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @return A Flow of a list of Zigbee Devices with the CENTRALCONDITIONER category, ordered by time.
     */
    suspend fun fetchGatewayZigbeeDevicesCentralconditionerOrderTime(
        gatewayId: String?,
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Differs from the home-ordered variant only in which DAO query sets the sort order. The
        // IO switch covers obtaining the Flow, not collecting it.
        deviceDao.getGatewayDevicesCentralconditionerOrderTime(gatewayId)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the CENTRALCONDITIONER
     * category for a specific gateway, ordered by home, filtered by the provided name.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @param name The name to filter the Zigbee devices by.
     * @return A Flow of a list of Zigbee Devices with the CENTRALCONDITIONER category, ordered by home and filtered by name.
     */
    suspend fun fetchGatewayZigbeeDevicesCentralconditionerOrderHomeAndLikeName(
        gatewayId: String?,
        name: String?
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // name is passed as given. An empty or null name is filtered however the DAO query treats
        // it, since nothing here changes it.
        deviceDao.getGatewayDevicesCentralconditionerOrderHomeAndLikeName(gatewayId, name)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the CENTRALCONDITIONER
     * category for a specific gateway, ordered by time, filtered by the provided name.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @param name The name to filter the Zigbee devices by.
     * @return A Flow of a list of Zigbee Devices with the CENTRALCONDITIONER category, ordered by time and filtered by name.
     */
    suspend fun fetchGatewayZigbeeDevicesCentralconditionerOrderTimeAndLikeName(
        gatewayId: String?,
        name: String?
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Pairs with the home-ordered name filter above. Keep both in step if the filter arguments
        // change.
        deviceDao.getGatewayDevicesCentralconditionerOrderTimeAndLikeName(gatewayId, name)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the LIFE category
     * for a specific gateway, ordered by home.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @return A Flow of a list of Zigbee Devices with the LIFE category, ordered by home.
     */
    suspend fun fetchGatewayZigbeeDevicesLifeOrderHome(
        gatewayId: String?,
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Returns the DAO Flow directly, so callers see the DAO's emission behaviour unchanged.
        deviceDao.getGatewayDevicesLifeOrderHome(gatewayId)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the LIFE category
     * for a specific gateway, ordered by time.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @return A Flow of a list of Zigbee Devices with the LIFE category, ordered by time.
     */
    suspend fun fetchGatewayZigbeeDevicesLifeOrderTime(
        gatewayId: String?,
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Only the ordering DAO query differs from the home-ordered LIFE fetch.
        deviceDao.getGatewayDevicesLifeOrderTime(gatewayId)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the LIFE category
     * for a specific gateway, ordered by home, filtered by the provided name.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @param name The name to filter the Zigbee devices by.
     * @return A Flow of a list of Zigbee Devices with the LIFE category, ordered by home and filtered by name.
     */
    suspend fun fetchGatewayZigbeeDevicesLifeOrderHomeAndLikeName(
        gatewayId: String?,
        name: String?
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // name goes to the DAO unchanged, so null or empty values follow the DAO's semantics.
        deviceDao.getGatewayDevicesLifeOrderHomeAndLikeName(gatewayId, name)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the LIFE category
     * for a specific gateway, ordered by time, filtered by the provided name.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @param name The name to filter the Zigbee devices by.
     * @return A Flow of a list of Zigbee Devices with the LIFE category, ordered by time and filtered by name.
     */
    suspend fun fetchGatewayZigbeeDevicesLifeOrderTimeAndLikeName(
        gatewayId: String?,
        name: String?
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Mirrors the home-ordered LIFE name filter, with time ordering taken from the DAO query.
        deviceDao.getGatewayDevicesLifeOrderTimeAndLikeName(gatewayId, name)
    }

    /**
     * Fetches a Flow of a list of Devices representing the Zigbee devices with the DOORLOCK category
     * for a specific gateway, ordered by home.
     * The flow is executed on the IO dispatcher.
     *
     * @param gatewayId The ID of the gateway to fetch the Zigbee devices for.
     * @return A Flow of a list of Zigbee Devices with the DOORLOCK category, ordered by home.
     */
    suspend fun fetchGatewayZigbeeDevicesDoorlockOrderHome(
        gatewayId: String?,
    ) : Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Only a home-ordered DOORLOCK fetch exists in this class. A caller needing another
        // ordering or a name filter must call the DAO.
        deviceDao.getGatewayDevicesDoorlockOrderHome(gatewayId)
    }

}
