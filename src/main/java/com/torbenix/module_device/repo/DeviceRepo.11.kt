package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.util.SPUtil

// Suspend queries that load local Zigbee, Wi-Fi and device lookups on the IO dispatcher.
class DeviceRepo {

    private val deviceDao = db.deviceDao()
    suspend fun fetchLocalZigbeeDevices(zigbeeMac: String): List<Device> =
        withContext(Dispatchers.IO) {
            // The home gateway is looked up from the saved home id, so results depend on the
            // currently selected home rather than on a caller argument.
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
            // Throws if no gateway is found for the home; a gateway without an id is matched as an
            // empty string.
            deviceDao.getZigbeeDevices(zigbeeMac, gateway!!.id?:"")
        }
    suspend fun fetchLocalZigbeeOrGatewayDevices(zigbeeMac: String,gatewayMac:String): List<Device> =
        withContext(Dispatchers.IO) {
            val  gateway = GatewayRepo.INSTANCE.fetchLocalGatewayMac(gatewayMac)
            // Unlike the home-based lookup, an unknown gateway MAC does not throw; it falls back
            // to an empty gateway id.
            deviceDao.getZigbeeDevices(zigbeeMac, gateway?.id?:"")
        }

    suspend fun fetchLocalZigbeeDevicesOrProductType(zigbeeMac: String,productType:String,gatewayMac:String): List<Device> =
        withContext(Dispatchers.IO) {
            val  gateway = GatewayRepo.INSTANCE.fetchLocalGatewayMac(gatewayMac)
            deviceDao.getZigbeeDevicesOrProductType(zigbeeMac, gateway?.id?:"",productType)
        }


    suspend fun fetchLocalDevice0FAD0207(device: Device?,acAddress: String, type: Int): List<Device> =
        withContext(Dispatchers.IO) {
            // A null device throws here even though the parameter is nullable.
            deviceDao.getfetchLocalDevice0FAD0207(device?.id!!,acAddress, type)
        }

    suspend fun fetchLocalDevice0FAD0207Mac(deviceMac: String,type: Int): Device? =
        withContext(Dispatchers.IO) {
        deviceDao.getfetchLocalDevice0FAD0207Mac(deviceMac,type)
    }

    /**
     * Only building the Flow runs on IO; collection later runs in the collector's context.
     */
    suspend fun fetchLocalZigbeeDevicesFlow(zigbeeMac: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
            // Same gateway rule as the list query: throws when the home has no gateway.
            deviceDao.getZigbeeDevicesFlow(zigbeeMac, gateway!!.id?:"")
        }
    /**
     * 获取本地WIFI设备
     */
    suspend fun fetchLocalDeviceWifiMac( wifiMac: String?): Device? =
        withContext(Dispatchers.IO) {
            deviceDao.getWiFiDevices(wifiMac)
        }

    /**
     * 获取本地子设备列表
     */
    suspend fun fetchLocalZigbeeDevices(
        zigbeeMac: String,
        gatewayId: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getZigbeeDevicesFlow(zigbeeMac, gatewayId)
    }
    /**
     * 新获取本地子设备列表
     */
    suspend fun newFetchLocalZigbeeDevices(
        zigbeeMac: String,
        gatewayId: String
    ): List<Device> = withContext(Dispatchers.IO) {
        deviceDao.newgetZigbeeDevices(zigbeeMac, gatewayId)
    }
}
