/*
 * Implements the routed DeviceService by passing each call to the singleton repositories
 * GatewayRepo, DeviceRepo and UserUnreadMsgRepo; the class keeps no state of its own. Many queries
 * first read the current home id from SPUtil and look up that home's gateway with
 * fetchLocalHomeGateway2. They then pass its id to a DeviceRepo query, or an empty string when no
 * gateway is found. Repository flows are either returned as they are, so callers keep receiving
 * updates, or cut to their first emission with first(). Non-suspend writes start on a fresh IO
 * scope through safeLaunch and return before the work finishes.
 */
package com.torbenix.module_device.serviceimpl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.repo.UserUnreadMsgRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.UserUnreadMsg
import com.torbenix.service_device.service.DeviceService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

import pers.dpal.common.arouter.DEVICE_SERVICE
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

/**
 * The Route annotation registers this implementation under the DEVICE_SERVICE path, so ARouter can
 * find it by that path; init ignores the context it is given.
 */
@Route(path = DEVICE_SERVICE)
class DeviceServiceImpl : DeviceService {

    override fun init(context: Context?) {

    }

    /**
     * The !! turns a gateway that is not found into a NullPointerException for the caller, instead
     * of a null result.
     */
    override suspend fun fetchGateway(gatewayId: String): Gateway {
        return GatewayRepo.INSTANCE.fetchLocalGateway(gatewayId)!!
    }

    /**
     * Returns the repository flow without changes, so collectors see every later change to that
     * home's gateway; fetchHomeGateway below reads a different repository query and keeps only its
     * first value.
     */
    override suspend fun fetchHomeGateway2(homeId: String): Flow<Gateway?> {
        return GatewayRepo.INSTANCE.fetchLocalHomeGatewayFlow(homeId)
    }

    override suspend fun fetchHomeGateway(homeId: String): Gateway? {
        // first() suspends until the flow emits once, then stops collecting; it throws
        // NoSuchElementException if the flow completes without emitting.
        return GatewayRepo.INSTANCE.fetchLocalHomeGateway(homeId).first()
    }

    override suspend fun fetchLocalGateway(): Gateway? {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        return GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
    }

    /**
     * This overload finds the gateway by MAC address, not by the home id stored in preferences.
     */
    override suspend fun fetchLocalGateway(gatewayMac: String): Gateway? {
        return GatewayRepo.INSTANCE.fetchLocalGatewayByMac(gatewayMac)
    }

    // 保存网关信息
    override suspend fun saveGateway(gateway: Gateway) {
        GatewayRepo.INSTANCE.saveGateway(gateway)
    }

    override suspend fun updateGateway(gateway: Gateway) {
        GatewayRepo.INSTANCE.updateGateway(gateway)
    }

    /**
     * 解绑网关
     */
    override suspend fun unbindingGateway(): Flow<BaseResponse<Boolean>> {
        // The flow is cold: the repository unbind runs only when a collector starts, and once more
        // for each further collector.
        return flow {
            emit(GatewayRepo.INSTANCE.unbindingGateway())
        }
    }


    /**
     * 获取本地设备数据
     */
    override suspend fun fetchDevice(deviceId: String): Device {
        // Reads only the first emission of the repository flow, so the result is a snapshot that
        // does not follow later changes.
        return DeviceRepo.INSTANCE.fetchLocalDevice(deviceId).first()
    }

    override suspend fun fetchLocalDeviceByMac(zigbeeMac: String): List<Device> {
        return DeviceRepo.INSTANCE.fetchLocalZigbeeDevices(zigbeeMac)
    }

    override suspend fun fetchLocalDeviceByZigbeeOrGatewayMac(
        zigbeeMac: String,
        gatewayMac: String
    ): List<Device> {
        return DeviceRepo.INSTANCE.fetchLocalZigbeeOrGatewayDevices(zigbeeMac, gatewayMac)
    }

    override suspend fun fetchLocalDeviceByMacOrProductType(
        zigbeeMac: String,
        productType: String,
        gatewayMac: String
    ): List<Device> {
        return DeviceRepo.INSTANCE.fetchLocalZigbeeDevicesOrProductType(zigbeeMac, productType, gatewayMac)
    }

    override suspend fun fetchLocalDevice0FAD0207(
        device: Device,
        acAddress: String,
    ): List<Device> {
        // The fixed value 71 is always passed as the third argument, so callers of this method
        // cannot choose it.
        return DeviceRepo.INSTANCE.fetchLocalDevice0FAD0207(
            device, acAddress, 71
        )
    }

    override suspend fun fetchLocalDevice0FAD0207Mac(
        deviceMac: String,
    ): Device {
        // The second argument is fixed at 1, and a null result from the repository throws a
        // NullPointerException through !!.
        return DeviceRepo.INSTANCE.fetchLocalDevice0FAD0207Mac(deviceMac, 1)!!
    }

    override suspend fun fetchLocalDeviceWifiMac(wifiMac: String): Device {
        return DeviceRepo.INSTANCE.fetchLocalDeviceWifiMac(wifiMac)!!
    }

    override suspend fun fetchSecurityDevice(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        // With no gateway stored for the current home, gatewayId becomes "" and the security query
        // runs with that empty id instead of failing.
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchSecurityDevice(gatewayId)
    }

    override suspend fun fetchNewSecurityDevice(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchNewSecurityDevice(gatewayId)
    }


    override fun saveDevice(vararg device: Device) {
        // A new IO scope is created on every call and not kept, so saveDevice returns at once and
        // the caller can neither wait for nor cancel the save; a read made right after may not yet
        // see the new rows.
        CoroutineScope(Dispatchers.IO).safeLaunch {
            DeviceRepo.INSTANCE.saveDevice(*device)
        }
    }

    override fun savePushDevice(vararg device: Device) {
        // Same fire-and-forget launch as saveDevice, but the devices go through the repository's
        // savePushDevice.
        CoroutineScope(Dispatchers.IO).safeLaunch {
            DeviceRepo.INSTANCE.savePushDevice(*device)
        }
    }

    override fun updateByDeviceId(deviceId: String, actions: String) {
        CoroutineScope(Dispatchers.IO).safeLaunch {
            // Runs in the background like saveDevice, so the update may land after this method
            // returns.
            DeviceRepo.INSTANCE.updateByDeviceId(deviceId, actions)
        }
    }

    override fun deleteDevice(zigbeeMac: String) {
        CoroutineScope(Dispatchers.IO).safeLaunch {
            // Runs in the background like saveDevice; any device with this Zigbee MAC may still be
            // readable just after the call.
            DeviceRepo.INSTANCE.deleteByZigbeeMac(zigbeeMac)
        }
    }

    override suspend fun findDevices(name: String): List<Device> {
        // Takes a one-time snapshot of the name query; findFlowDevices below keeps the same query
        // live.
        return DeviceRepo.INSTANCE.fetchLocalDevicesByName(name).first()
    }

    override suspend fun findFlowDevices(name: String): Flow<List<Device>> {
        return flow {
            // emitAll forwards every emission of the repository flow, and the query starts only
            // when the returned flow is collected.
            emitAll(DeviceRepo.INSTANCE.fetchLocalDevicesByName(name))
        }
    }

    override suspend fun findDevices(name: String, roomId: String): List<Device> {
        return DeviceRepo.INSTANCE.fetchLocalRoomDeviceByName(name, roomId).first()
    }

    override suspend fun executeDevice(device: Device) {
        // Both !! throw a NullPointerException before any control call when device.gatewayId is
        // null. They also throw when no gateway is found or its zigbeeMac is null, since
        // gateway?.zigbeeMac is then null.
        val gateway = GatewayRepo.INSTANCE.fetchLocalGateway(device.gatewayId!!)
        DeviceRepo.INSTANCE.controlDeviceSwitch(device, gateway?.zigbeeMac!!)
    }

    override suspend fun fetchDeviceSwitchCmd(device: Device, state: Boolean): String {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
        // When the current home has no gateway, the command is requested with an empty gateway
        // MAC.
        val gatewayMac = gateway?.zigbeeMac ?: ""
        val baseResponse = DeviceRepo.INSTANCE.fetchDeviceSwitchCmd(device, state, gatewayMac)
        var cmd = ""
        // Only a successful response gives a command: success=true with dataObject "X" returns
        // "X", while success=false, or a null dataObject, returns "".
        if (baseResponse.success) {
            cmd = baseResponse?.dataObject ?: ""
        }
        return cmd
    }


    /**
     * 获取本地网关列表
     */
    override suspend fun fetchLocalGateways(): MutableList<Gateway?> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
        // The list holds at most one gateway, the current home's. When none is found it is empty
        // rather than holding a null entry.
        return ArrayList<Gateway?>().apply {
            if (null != gateway)
                add(gateway)
        }
    }

    /**
     * 获取本地Zigbee设备
     */
    override suspend fun fetchLocalZigbees(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        // Uses the same gateway-id lookup as the security queries and keeps only the first
        // emission of the device flow.
        return DeviceRepo.INSTANCE.fetchGatewayZigbeeDevices(gatewayId).first()
    }

    override suspend fun fetchLocalZigbeesAcair(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchGatewayZigbeeAcairDevices(gatewayId)
    }

    override suspend fun fetchLocalZigbeesCenterAcair(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchGatewayZigbeeCenterAcairDevices(gatewayId)
    }

    override suspend fun fetchGatewayZigbeeFitIntelligenceAirDevices(): List<Device?> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchGatewayZigbeeFitIntelligenceAirDevices(gatewayId)
    }

    /**
     * 获取没有被room控制的zigbee设备
     */
    override suspend fun fetchLocalZigbeesNotRoom(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchGatewayZigbeeDevicesNotRoom(gatewayId).first()
    }

    /**
     * 获取本地IR设备
     */
    override suspend fun fetchLocalIRs(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        // IR devices are queried by home id directly, with no gateway lookup, so they are returned
        // even when the home has no gateway.
        return DeviceRepo.INSTANCE.fetchHomeIRDevices(homeId).first()
    }

    override suspend fun fetchLocalIRorType(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        return DeviceRepo.INSTANCE.fetchHomeIRDeviceorType(homeId).first()
    }

    /**
     * 获取本地SceneIR设备
     */
    override suspend fun fetchLocalSceneIRs(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        return DeviceRepo.INSTANCE.fetchHomeSceneIRDevices(homeId).first()
    }

    override suspend fun fetchLocalTemper(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        // Temperature, lamp and curtain queries all use the current home's gateway id, falling
        // back to "" when it has none.
        return DeviceRepo.INSTANCE.fetchAllColorDeviceTemper(gatewayId)
    }

    /**
     * 获取本地灯设备
     */
    override suspend fun fetchLocalLamp(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchAllColorDeviceLamp(gatewayId)
    }

    /**
     * 获取本地窗帘设备
     */
    override suspend fun fetchLocalCurtions(): List<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        return DeviceRepo.INSTANCE.fetchAllcurtainsDevices(gatewayId)
    }

    override suspend fun getIRDevice(deviceId: String): Device {
        return DeviceRepo.INSTANCE.getIRDevice(deviceId)
    }
    override suspend fun updateDevice(device: Device){
        DeviceRepo.INSTANCE.updateDevice(device)
    }

    /**
     * 获取push消息未读条数
     */
    override suspend fun fetchLocalUserMsgCount(id: String): Flow<UserUnreadMsg?> {
        return UserUnreadMsgRepo.INSTANCE.fetchLocalUnreadMsgCount(id)
    }

    override suspend fun fetchPushUnreadMsgCount(messageType: String
    ): BaseResponse<String> {
        // Returns the response unchanged; unlike fetchDeviceSwitchCmd, the caller must check
        // success itself.
        return UserUnreadMsgRepo.INSTANCE.fetchUnreadMsgCount(messageType)
    }

    /**
     * 获取当前网关下房间的设备
     */
    override suspend fun fetchGatewayHomeRoom(roomId: String): Flow<Device> {
        val homeId = SPUtil.getString(SPUtil.HOME_ID)
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)?.id ?: ""
        // Returns the repository flow for the room under the current gateway; with no gateway, the
        // room is queried with an empty gateway id.
        return DeviceRepo.INSTANCE.fetchGatewayHomeRoom(gatewayId, roomId)
    }

}
