/*
 * Declares the device and gateway operations that other modules obtain through ARouter, because
 * the interface extends IProvider. Most members are suspend functions and must run inside a
 * coroutine. Only four are plain functions: saveDevice, deleteDevice, updateByDeviceId and
 * savePushDevice. Lookups return either one-shot lists or single results, or Flows that callers
 * collect to receive further values.
 */
package com.torbenix.service_device.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.UserUnreadMsg
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.net.BaseResponse

/**
 * Because it extends IProvider, ARouter calls init(Context) on an implementation when it creates
 * it, so setup belongs in init.
 */
interface DeviceService : IProvider {
    suspend fun getIRDevice(deviceId: String): Device
    suspend fun fetchGateway(gatewayId : String): Gateway
    suspend fun fetchDevice(deviceId : String): Device
    suspend fun updateDevice(device: Device)
    suspend fun updateGateway(gateway: Gateway)
    suspend fun findDevices(name: String): List<Device>
    suspend fun findDevices(name: String, roomId: String): List<Device>
    /**
     * Unlike findDevices, this returns a Flow, so matching devices arrive as lists that the caller
     * collects.
     */
    suspend fun findFlowDevices(name: String): Flow<List<Device>>
    /**
     * The vararg parameter lets one call pass several devices or a spread array.
     */
    fun saveDevice(vararg device: Device)
    suspend fun fetchLocalDevice0FAD0207(device: Device, acAddress: String): List<Device>
    suspend fun fetchLocalDevice0FAD0207Mac(deviceMac: String): Device
    suspend fun fetchGatewayHomeRoom(roomId: String): Flow<Device>
    suspend fun fetchLocalTemper(): List<Device>
    suspend fun fetchLocalLamp(): List<Device>
    suspend fun fetchLocalCurtions(): List<Device>

    suspend fun fetchLocalIRs(): List<Device>
    suspend fun fetchLocalIRorType(): List<Device>
    suspend fun fetchLocalSceneIRs(): List<Device>
    suspend fun fetchLocalDeviceWifiMac(wifiMac : String): Device
    suspend fun fetchLocalZigbees(): List<Device>
    suspend fun fetchLocalZigbeesAcair(): List<Device>
    suspend fun fetchLocalZigbeesCenterAcair(): List<Device>
    suspend fun fetchLocalZigbeesNotRoom(): List<Device>
    suspend fun fetchLocalDeviceByMac(zigbeeMac: String): List<Device>
    suspend fun fetchLocalDeviceByZigbeeOrGatewayMac(zigbeeMac: String, gatewayMac: String): List<Device>
    suspend fun fetchLocalDeviceByMacOrProductType(zigbeeMac: String, productType: String, gatewayMac: String): List<Device>

    /**
     * The list elements are nullable, so callers must null-check each gateway.
     */
    suspend fun fetchLocalGateways(): List<Gateway?>
    suspend fun fetchLocalGateway(gatewayMac: String): Gateway?
    suspend fun fetchLocalGateway(): Gateway?
    suspend fun fetchNewSecurityDevice(): List<Device?>
    suspend fun fetchGatewayZigbeeFitIntelligenceAirDevices(): List<Device?>
    suspend fun fetchSecurityDevice(): List<Device?>
    suspend fun fetchDeviceSwitchCmd(device: Device, state: Boolean): String?
    suspend fun fetchPushUnreadMsgCount(messageType: String): BaseResponse<String>
    suspend fun executeDevice(device: Device)
    fun deleteDevice(zigbeeMac: String)
    /**
     * Flow<*> is a star projection, so collected values are typed Any? and callers must cast them.
     */
    suspend fun unbindingGateway() : Flow<*>

    suspend fun fetchLocalUserMsgCount(id: String): Flow<UserUnreadMsg?>

    suspend fun fetchHomeGateway(homeId: String): Gateway?
    suspend fun fetchHomeGateway2(homeId: String): Flow<Gateway?>
    suspend fun saveGateway(gateway: Gateway)
    fun updateByDeviceId(deviceId: String, actions: String)
    fun savePushDevice(vararg device: Device)
}
