/*
 * Provides one shared access point for device data and device control in this module. Read methods
 * mostly return Room DAO results from the device, scene and home databases, such as Flows, plain
 * lists or paging sources, and many of them switch to Dispatchers.IO first. Write methods either
 * update those tables directly or run the updates inside withTransaction. Control methods build a
 * command in one of three shapes: a string map whose controlParam value is JSON text, a
 * JcSwitchEntity, or a command string from the jz_core builders. They send it through deviceApi,
 * often wrapped in easyRequest. Many operations are handed to request and action helpers that
 * receive this repository, which is why most DAOs and API clients are internal, and methods that
 * need the current home read it from SPUtil at call time.
 */
package com.torbenix.module_device.repo

import android.util.Log
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.room.withTransaction
import com.example.penn.jz_core.command.device.AcCommandType
import com.example.penn.jz_core.command.device.ClothesHangerCommand
import com.example.penn.jz_core.command.device.CommandType
import com.example.penn.jz_core.command.device.HomeMinderAcCommand
import com.example.penn.jz_core.command.device.HomeMinderCommand
import com.example.penn.jz_core.command.device.ScenePanelCommand
import com.example.penn.jz_core.command.device.TempHumiSensorCommand
import com.example.penn.jz_core.command.gateway.GatewayCommand
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.torbenix.module_device.entity.BedRelationEntity
import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.entity.ThreeInOneLogEntity
import com.torbenix.module_device.entity.VoiceScene
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_device.net.DeviceApiService
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.net.WiFiRetrofitClient
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTask
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.dao.CombinedControlDao
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.dao.IRCodeBtnDao
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.IRCodeBtn
import com.torbenix.service_device.db.entity.TimedTaskReqDTO
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.torbenix.service_device.deviceaction.LampAction
import com.torbenix.service_device.deviceaction.TempAndHumSensorAction
import com.torbenix.service_device.deviceaction.WifiCurtain
import com.torbenix.service_home.db.HomeDatabase
import com.torbenix.service_home.db.dao.HomeDao
import com.torbenix.service_home.db.dao.RoomDao
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.dao.GroupDao
import com.torbenix.service_scene.db.dao.GroupDeviceRelationDao
import com.torbenix.service_scene.db.dao.GroupQuickRelationDao
import com.torbenix.service_scene.db.dao.SceneDao
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.service_scene.db.entity.Scene
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.AESUtils
import pers.dpal.common.util.SPUtil

/**
 * The private constructor means every caller goes through INSTANCE, so all DAOs and API clients
 * below exist once per process.
 */
class DeviceRepo private constructor() {

    companion object {
        /**
         * 获取单例对象，这里使用了懒加载
         */
        val INSTANCE: DeviceRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // SYNCHRONIZED lazy makes concurrent first readers wait on one lock and all receive
            // the same object. Because every field below is set during this constructor call, the
            // first read of INSTANCE also opens the device, scene and home databases from
            // AppHelper.context and creates both Retrofit service clients.
            DeviceRepo()
        }
    }

    /**
     * db serves devices, IR code buttons and combined control. scebedb serves groups, scenes and
     * group relations. homedb serves homes and rooms. Each DAO below is taken from one of these
     * three handles once, when the repository is built.
     */
    internal val db = DeviceDatabase.getInstance(AppHelper.context)
    /**
     * Internal rather than private so that helper functions and action classes in this module,
     * which receive this repository as a parameter, can query and write devices through the same
     * DAO instance.
     */
    internal val deviceDao = db.deviceDao()
    private val iRCodeBtnDao = db.irCodeBtnDao()
    internal val scebedb = SceneDatabase.getInstance(AppHelper.context)
    private val homedb = HomeDatabase.getInstance(AppHelper.context)

    private val roomDao = homedb.roomDao()
    internal val homeDao = homedb.homeDao()
    internal val groupDao = scebedb.groupDao()
    private val sceneDao = scebedb.sceneDao()
    internal val groupDeviceRelationDao = scebedb.groupDeviceRelationDao()

    /**
     * deviceApi carries both the generic command endpoints (cmdDeal, cmdSend, cmdDeviceDeal) and
     * the device, group, IR and voice endpoints used throughout this class.
     */
    internal val deviceApi = DeviceRetrofitClient.getApiService()
    internal val wifiApi = WiFiRetrofitClient.getApiService()
    internal val combinedControlDao = db.combinedControlDao()

    internal val groupQuickRelationDao = scebedb.groupQuickRelationDao()

    /** --------------------------------------------------操作【离线下发】的设备-------------------------------------------**/

    suspend fun cancelSendingDelay(device: Device) = coroutineScope {
        // Builds a CONTROL entity addressed by device id, with controlType CancelDelayRequest and
        // no actions. cancelSendingDelayLamp below builds the same request but adds the stored
        // duration.
        easyRequest(this) {
            val entity = JcSwitchEntity()
            entity.deviceId = device.id
            entity.purpose ="CONTROL"
            val controlParamBean = ControlParamBean()
            controlParamBean.controlType = "CancelDelayRequest"
            entity.controlParam = controlParamBean
            deviceApi.cmdDeviceDeal(entity)
        }
    }


    suspend fun cancelSendingDelayLamp(device: Device) = coroutineScope {
        easyRequest(this) {
            val entity = JcSwitchEntity()
            entity.deviceId = device.id
            entity.purpose ="CONTROL"
            val controlParamBean = ControlParamBean()
            controlParamBean.controlType = "CancelDelayRequest"
            val actions = Actions()
            // Gson returns null when device.property is null, so the elvis operator supplies a
            // default DoubleColorTempProperty and the duration comes from its defaults instead of
            // failing on a null object.
            val deviceDeviceProperty = Gson().fromJson(
                device.property,
                DoubleColorTempProperty::class.java
            ) ?: DoubleColorTempProperty()
            actions.duration =deviceDeviceProperty.duration.toInt()
            controlParamBean.actions = actions
            entity.controlParam = controlParamBean
            deviceApi.cmdDeviceDeal(entity)
        }
    }

    suspend fun clearDeviceGroup(device: Device) = coroutineScope {
        easyRequest(this) {
            // The local group relations for the device are deleted first, inside a scene-database
            // transaction. The server call runs afterwards, so if it fails the local rows are
            // already gone and nothing restores them.
            scebedb.withTransaction {
                groupDeviceRelationDao.deleteGroupDeviceByDeviceId(device.id)
            }
            deviceApi.clearDeviceGroup(device.id)
        }
    }



    /**
     * Sends TurnOffRequest through cmdDeal as a flat string map. cmdDto holds only strings, so
     * controlParam is stored as JSON text rather than as a nested object.
     */
    suspend fun doCloseDeobleTemp(gatewayMac:String, device: Device) = coroutineScope {
        easyRequest(this) {
            val cmdDto = HashMap<String, String>()
            cmdDto["deviceType"] = "ShuangSeWen_0FAA0D02"
            cmdDto["purpose"] = "CONTROL"
            val controlParam = HashMap<String, Any>()
            controlParam["controlType"] = "TurnOffRequest"
            controlParam["gatewayMac"] = gatewayMac
            // A device without a ZigBee MAC throws NullPointerException here, before any JSON is
            // parsed or any request is made.
            controlParam["deviceMac"] = device.zigbeeMac!!
            val actions = HashMap<String, Int>()
            val deviceAction = Gson().fromJson(
                device.actions,
                DoubleColorTempAction::class.java
            ) ?: DoubleColorTempAction()
            val deviceProperty = Gson().fromJson(
                device.property,
                DoubleColorTempProperty::class.java
            ) ?: DoubleColorTempProperty()
            // The off command still carries the last stored duration from property and the colour
            // temperature and brightness from actions. When either JSON string is null, the
            // default objects supply these values.
            actions["duration"] =deviceProperty.duration.toInt()
            actions["setColorTemperature"] =deviceAction.setColorTemperature.toInt()
            actions["setBrightness"] =deviceAction.setBrightness.toInt()
            controlParam["actions"] = actions
            // controlParam becomes a JSON string with controlType, gatewayMac, deviceMac and an
            // actions object holding three integers. HashMap gives no guaranteed key order in that
            // text.
            cmdDto["controlParam"] = Gson().toJson(controlParam)
            deviceApi.cmdDeal(cmdDto)
        }
    }

    /**
     * Declared as a CoroutineScope extension so that easyRequest receives the scope from the
     * withContext block in dsmsmartLockPasswordOpen, which calls this with that scope as receiver.
     */
    private suspend fun CoroutineScope.dsmsmartLockPasswordOpenBlock(device:Device,password:String) =
        easyRequest { dsmsmartLockPasswordOpenRequest(device,password) }

    private suspend fun dsmsmartLockPasswordOpenRequest(device:Device, password: String): BaseResponse<String> {
        var entity= JcSwitchEntity()
        entity.setDeviceId(device.id)
        entity.setPurpose("CONTROL")
        var controls=ControlParamBean()
        var actions=Actions()
        // The plain password goes through AESUtils.encrypt before it is placed in actions. The
        // request is addressed by device id with controlType RemoteTurnOnRequest, unlike
        // smartLockPasswordOpen, which also takes a gateway MAC.
        actions.setPsd(AESUtils.encrypt(password))
        controls.setActions(actions)
        controls.setControlType("RemoteTurnOnRequest")
        entity.setControlParam(controls)
        return deviceApi.cmdDeviceDeal(entity)
    }

    /**
     * 获取中央空调联动关系
     */
    suspend fun fetchCenterAcJointControl(startDeviceId: String) = coroutineScope {
        // easyRequest is called on the coroutineScope receiver, and the start device id goes to
        // getfeathCenterAcJointControl unchanged.
        easyRequest {
            deviceApi.getfeathCenterAcJointControl(
                startDeviceId
            )
        }
    }


    /**
     * Wraps fetchDeviceSwitchCmdRequest in easyRequest on the caller's scope. Note that gatewayMac
     * comes before state here, while the public fetchDeviceSwitchCmd takes state first.
     */
    private suspend fun CoroutineScope.deviceSwitchCmd(
        device: Device,
        gatewayMac: String?,
        state: Boolean
    ) =
        easyRequest { fetchDeviceSwitchCmdRequest(device, gatewayMac, state) }

    private suspend fun fetchDeviceSwitchCmdRequest(
        device: Device,
        gatewayMac: String?,
        state: Boolean
    ): BaseResponse<String> {
        // This map is passed to DeviceUtil.getControlModel and then sent as it stands through
        // cmdDeal, so whatever entries that call puts in it make up the request body.
        val map = HashMap<String, String>()

        var irCode: String = ""

        // Only the buttons returned by getNoFlowIRCodeBtns for this device are scanned. The code
        // of the last button whose orderNumber equals "1" wins, and irCode stays an empty string
        // when no button matches.
        var irCodeBtns: List<IRCodeBtn> =
            db.irCodeBtnDao().getNoFlowIRCodeBtns(device.id)

        for (code: IRCodeBtn in irCodeBtns) {
            Log.d("fetchDeviceSwitchCmd: ", code.toString())
            if (code.orderNumber.equals("1")) {
                irCode = code.code.toString()
            }
        }
        // When the MAC is borrowed, it is written into the caller's Device instance, so it remains
        // set on that object after this call returns. This method itself does not save the change
        // to the database.
        if (device.zigbeeMac.isNullOrEmpty() && device.type > 3) {
            // Borrow the ZigBee MAC of the IR study device this device belongs to
            val irStudyDevice = device.deviceId?.let { deviceDao.getIRStudyDevice(it) }
            if (irStudyDevice != null) {
                device.zigbeeMac = irStudyDevice.zigbeeMac
            }
        }
        Log.d("fetchDeviceSwitchCmd: ", device.toString())
        // The cast from HashMap<String, String> to MutableMap<String, Any> succeeds at runtime
        // because generic types are erased. getControlModel therefore writes into the same map
        // object that is sent below.
        var str: String =
            DeviceUtil.getControlModel(map as MutableMap<String, Any>, device, gatewayMac, state, irCode)
        Log.d("fetchDeviceSwitchCmd: ", map.toString())

        return deviceApi.cmdDeal(map)
    }

    /**
     * Reads the stored home id, refreshes WiFi devices and then IR devices. The IR refresh runs
     * whether or not the WiFi response reports success, so the only link between the two calls is
     * their order. Any exception from either call is logged and swallowed, and the caller receives
     * Unit.
     */
    suspend fun fetchAllDevices() {
        val homeId = SPUtil.getString("home_id")
        try {
            val response = fetchWifiDevices(homeId)
            if (response.success) {
                fetchIRDevices(homeId)
            } else {
                fetchIRDevices(homeId)
            }
        } catch (e: Exception) {
            Log.d("fetchAllDevices: ", e.message.toString())
        }
    }

    suspend fun fetchAllDevices(homeId: String) {
        // Chooses a path from the home's local gateway. When the gateway is null or its id is null
        // or empty, every local device of the home is deleted one at a time. Otherwise the
        // gateway's ZigBee device list is refreshed from the server.
        val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
        if (gateway?.id.isNullOrEmpty()) {
            Log.d("fetchAllDevices: ", "无网关")
            // 没有网关时删除该家庭下的本地设备
            val deviceNotFlowHomeId = deviceDao.getDeviceNotFlowHomeId(homeId)
            deviceNotFlowHomeId?.forEach { device ->
                deviceDao.delete(device)
            }
        } else {
            // This branch is only reached when gateway.id is non-empty, so the "" fallback does
            // not apply in practice.
            fetchZigbeeDevices(gateway?.id ?: "")
        }
    }

    /**
     * Returns the DAO Flow for one group id. The group may be absent, so the emitted value is
     * nullable.
     */
    fun fetchLocalGroupGroupId(groupId: String): Flow<Group?> {
        return groupDao.getlocalGroupName(groupId)
    }

    fun fetchLocalGroupScenes(): Flow<List<Group>> {
        // The home id is read once, when the Flow is built. Switching the stored home later does
        // not change what an already-created Flow queries.
        val homeId = SPUtil.getString("home_id")
        return groupDao.getLocalGroupScenes(homeId)
    }

    fun fetchLocalGroupScenesType(type: String): Flow<List<Group>> {
        val homeId = SPUtil.getString("home_id")
        return groupDao.getLocalGroupScenesType(homeId, type)
    }

    /**
     * Unlike the Flow variants above, this method returns the list directly and does not switch
     * dispatcher, so the query runs on the calling thread.
     */
    fun fetchLocalGroupScenesTypeNotFlow(type: String): List<Group> {
        val homeId = SPUtil.getString("home_id")
        return groupDao.getLocalGroupScenesTypeNotFlow(homeId, type)
    }


    fun fetchLocalGroupDeviceRelation(deviceId: String): Flow<List<GroupDeviceRelationBean>> {
        return groupDeviceRelationDao.getLocalGroupDeviceRelationDeviceId(deviceId)
    }

    /**
     * fetchZigbeeDevices, fetchWifiDevices and fetchIRDevices each run their task function on
     * Dispatchers.IO and return the server response. Any local storing of the results happens
     * inside those task functions.
     */
    suspend fun fetchZigbeeDevices(gatewayId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        fetchZigbeeDevicesTask(gatewayId)
    }

    internal suspend fun fetchWifiDevices(homeId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        fetchWifiDevicesTask(homeId)
    }

    suspend fun updateDeviceWithoutDeal(devices: List<Device?>?) {
        // All updates share one db transaction. A null list does nothing, but a null element
        // throws at the !!, and Room then rolls back the updates already made in the transaction.
        db.withTransaction {
            devices?.forEach { device ->
                deviceDao.updateSceneWithoutDeal(device!!)
            }
        }
    }

    /**
     * Updates a single device inside a db transaction. A null argument throws at the !! before
     * anything is written.
     */
    suspend fun updateSetDevicesSort(device: Device?) {
        db.withTransaction {
            deviceDao.updateSceneWithoutDeal(device!!)
        }
    }

    suspend fun fetchIRDevices(homeId: String): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        fetchIRDevicesTask(homeId)
    }

    /**
     * The inner modifyDevice call resolves to a function taking the API, the DAO and the device,
     * not to this one-argument member, so it is not a recursive call.
     */
    suspend fun modifyDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        modifyDevice(deviceApi, deviceDao, device)
    }

    /**
     * ModifyIrDeviceAction and the task functions below receive this repository for its DAOs and
     * API. The whole action runs inside withContext(Dispatchers.IO).
     */
    suspend fun modifyIRDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        ModifyIrDeviceAction(device, this@DeviceRepo).execute()
    }

    suspend fun modifyWiFiDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        modifyWiFiDeviceTask(this@DeviceRepo, device)
    }

    suspend fun modifyGatwayDevice(device: Device): BaseResponse<Gateway> = withContext(Dispatchers.IO) {
        modifyGatwayDeviceTask(this@DeviceRepo, device)
    }

    suspend fun modifyDeviceAction(device: Device): BaseResponse<Any> = withContext(Dispatchers.IO) {
        modifyDeviceActionTask(this@DeviceRepo, device)
    }

    suspend fun modifyDeviceRooms(devices: List<Device>): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        ModifyDeviceRoomsAction(devices, this@DeviceRepo).execute()
    }

    suspend fun saveDevice(devices: Array<Device>) = withContext(Dispatchers.IO) {
        saveDeviceTask(this@DeviceRepo, devices)
    }

    /**
     * Array<Device> and vararg Device both compile to a Device[] parameter, so the two saveDevice
     * overloads need different JVM names. arrayOf(*devices) copies the varargs into a new array
     * before delegating to the array version.
     */
    @JvmName("saveDevices")
    suspend fun saveDevice(vararg devices: Device) = saveDevice(arrayOf(*devices))

    suspend fun saveACDevice(devices: Array<Device>) = withContext(Dispatchers.IO) {
        saveACDeviceTask(this@DeviceRepo, devices)
    }

    /**
     * Hands the vararg array straight to savePushDeviceTask, without the copy that the saveDevices
     * overload makes.
     */
    suspend fun savePushDevice(vararg devices: Device) = withContext(Dispatchers.IO) {
        savePushDeviceTask(this@DeviceRepo, devices)
    }

    /**
     * updateByDeviceId, updateByswitchState and updateLocalProperty each change one stored field
     * of a device, looked up by its id, through task functions that receive this repository.
     */
    suspend fun updateByDeviceId(deviceId: String, actions: String) = withContext(Dispatchers.IO) {
        updateByDeviceIdTask(this@DeviceRepo, deviceId, actions)
    }

    suspend fun updateByswitchState(deviceId: String, switchState: String) = withContext(Dispatchers.IO) {
        updateByswitchStateTask(this@DeviceRepo, deviceId, switchState)
    }

    suspend fun updateLocalProperty(deviceId: String, property: String) = withContext(Dispatchers.IO) {
        updateLocalPropertyTask(this@DeviceRepo, deviceId, property)
    }


    /**
     * Deletes only from the local database. No server call is made for the removed device.
     */
    suspend fun deleteByZigbeeMac(zigbeeMac: String) = withContext(Dispatchers.IO) {
        deviceDao.deleteByZigbeeMac(zigbeeMac)
    }

    suspend fun updateDevice(device: Device) = withContext(Dispatchers.IO) {
        deviceDao.updateSceneWithoutDeal(device)
    }

    /**
     * Declared suspend but does no suspending work. It returns the DAO Flow directly, without
     * switching dispatcher.
     */
    suspend fun fetchLocalDevicesByName(name: String) :Flow<List<Device>> = deviceDao.getDevicesByName(name)

    suspend fun getIRDevice(deviceId: String): Device = deviceDao.getIRDevice(deviceId)

    /**
     * Returns the DAO's paging source for a room. Pager-based callers create a new one each time
     * the data is invalidated.
     */
    fun fetchLocalRoomDevicePagingSource(roomId: String) = deviceDao.getRoomDevicesPagingSource(roomId)

    //房间内的device
    fun fetchLocalRoomDeviceFlow(roomId: String) = deviceDao.getRoomDevicesFlow(roomId)

    fun fetchLocalRoomHomeDeviceFlow(gatewayId: String) = deviceDao.getRoomHomeDevicesFlow(gatewayId)

    fun fetchLocalRoomDeviceByName(name: String,roomId: String) = deviceDao.getRoomDevicesByName(name,roomId)

    /**
     * Most fetchGateway methods from here on pick a DAO query by device category, ordering and an
     * optional name. When the DAO call returns a Flow, withContext(Dispatchers.IO) only covers
     * creating the Flow, and the query runs whenever the caller collects it.
     */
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
     * The name is passed to the DAO unchanged. Any wildcard matching is left to the query itself.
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
        // gatewayId and name are nullable here and passed on as they are, whereas the doorlock,
        // security and scene-switch variants further down take non-null strings.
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
        deviceDao.getGatewayDevicesDoorlockOrderHome(gatewayId)
    }

    /**
     * The doorlock, security and light methods in this block return Flow<MutableList<Device>>. The
     * block form return withContext(...) behaves the same as the expression-bodied methods above.
     */
    suspend fun fetchGatewayZigbeeDevicesDoorlockOrderTime(gatewayId: String): Flow<MutableList<Device>>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesDoorlockOrderTime(gatewayId)
        }
    }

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
     * Returns a plain List rather than a Flow, so the query runs once inside withContext and the
     * result does not update when the table changes later.
     */
    suspend fun fetchGatewayZigbeeDevicesLightOrderTimeOrVoice(gatewayId: String): List<Device>{
        return withContext(Dispatchers.IO){
            deviceDao.getGatewayDevicesLightOrderTimeOrVoice(gatewayId)
        }
    }

    /**
     * Calls getGatewayDevicesLight. Like the method above, it returns a one-time list rather than
     * a Flow.
     */
    suspend fun fetchGatewayZigbeeDevicesLightOrVoice(gatewayId: String): List<Device>{
        return withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesLight(gatewayId)
        }
    }


    suspend fun fetchGatewayZigbeeDevicesLightOrderHomeAndLikeName(
        gatewayId: String?,
        name: String?
    ): Flow<List<Device>> {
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
     * The pusher and curtain queries accept a null gatewayId and pass it to the DAO unchanged.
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
     * A one-time curtain list for the gateway, returned as a List rather than a Flow.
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



    suspend fun fetchGatewayZigbeeDevicesCurtainOrderTimeAndLikeName(
        gatewayId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        // return@withContext only labels the lambda's result. Writing the DAO call as the last
        // expression would give the same value.
        return@withContext deviceDao.getGatewayDevicesCurtainOrderTimeAndLikeName(
            gatewayId,
            name
        )
    }

    /**
     * Scene-switch, socket and switch queries follow the same pattern: Order Home and Order Time
     * variants, each with and without a name filter, all taking non-null ids.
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

    /**
     * Socket-device queries for the gateway, in the same four variants: two orderings, each with
     * or without a name.
     */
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
     * The first of the switch-device queries. The next three add a time ordering and name
     * filtering.
     */
    suspend fun fetchGatewayZigbeeDevicesSwitchOrderHome(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getGatewayDevicesSwitchOrderHome(gatewayId)
        }

    /**************************** Get From Database Devices **************************/

    suspend fun fetchGatewayZigbeeDevicesSwitchOrderTime(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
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

    /**
     * Gateway devices as the DAO's NotRoom query selects them, returned as a Flow.
     */
    suspend fun fetchGatewayZigbeeDevicesNotRoom(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getGatewayDevicesNotRoom(gatewayId)
        }

    /**
     * Despite the Gateway prefix, this takes a home id and passes it to getGatewayWifiDevices.
     */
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

    /**
     * getOpenSwitchDevices is also used by fetchNewOpenSwitchDevices, which refreshes from the
     * server before returning the same Flow.
     */
    suspend fun fetchOpenSwitchDevices(gatewayId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getOpenSwitchDevices(gatewayId)
        }

    /**
     * getDeviceByName and getDeviceByNameAndRoomId return plain lists, read once on
     * Dispatchers.IO.
     */
    suspend fun getDeviceByName(name: String): List<Device> {
        return withContext(Dispatchers.IO) {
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
            // The refresh response is discarded and only the DAO Flow is returned. A null
            // gatewayId becomes "" for the refresh, but reaches the DAO as null.
            fetchZigbeeDevices(gatewayId ?: "")
            deviceDao.getOpenSwitchDevices(gatewayId)
        }

    /**
     * fetchLocalDevice and fetchLocalDevice1 call different DAO queries, getDevice and getDevice1,
     * although both take a device id and return Flow<Device>.
     */
    suspend fun fetchLocalDevice(deviceId: String): Flow<Device> = withContext(Dispatchers.IO) {
        deviceDao.getDevice(deviceId)
    }

    /**
     * Not suspend and without a dispatcher switch. It returns the DAO Flow filtered by device id
     * and type.
     */
    fun fetchLocalDeviceNewCenterAc(deviceId: String, type: Int): Flow<List<Device>> {
        return deviceDao.getDeviceNewCenterAc(deviceId, type)
    }

    /**
     * Returns the Device directly. The return type is non-null, so a missing row depends on how
     * getDeviceNotFlow behaves.
     */
    suspend fun fetchLocalDeviceNotFlow(deviceId: String): Device = withContext(Dispatchers.IO) {
        deviceDao.getDeviceNotFlow(deviceId)
    }

    suspend fun fetchLocalDevice1(deviceId: String): Flow<Device> = withContext(Dispatchers.IO) {
        deviceDao.getDevice1(deviceId)
    }

    suspend fun fetchLocalDeviceByMac(deviceMac: String): Flow<Device> = withContext(Dispatchers.IO) {
        deviceDao.getDeviceByMac(deviceMac)
    }

    /**
     * Scene Flows for a home, read from scebedb. getLocalOrdinaryScenes below is a separate DAO
     * query on the same table set.
     */
    suspend fun fetchLocalScene(homeId: String): Flow<List<Scene>> = withContext(Dispatchers.IO) {
        sceneDao.getLocalScenes(homeId)
    }

    suspend fun fetchLocalOrdinaryScenes(homeId: String): Flow<List<Scene>> = withContext(Dispatchers.IO) {
        sceneDao.getLocalOrdinaryScenes(homeId)
    }

    // Looks up a device by its id within the given gateway
    suspend fun fetchLocalDeviceNotFlow(deviceId: String, gatewayId: String): Device = withContext(Dispatchers.IO) {
        // getDeviceNotFLow, with a capital L, is a separate DAO method from getDeviceNotFlow used
        // in the single-argument overload above.
        deviceDao.getDeviceNotFLow(deviceId, gatewayId)
    }

    /**
     * fetchLocalGroup and fetchLocalGroupFlow call different DAO queries, getlocalGroup and
     * getlocalGroupFlow, although both return Flow<Group>.
     */
    suspend fun fetchLocalGroup(groupId: String): Flow<Group> = withContext(Dispatchers.IO) {
        groupDao.getlocalGroup(groupId)
    }

    suspend fun fetchLocalGroupFlow(groupId: String): Flow<Group> = withContext(Dispatchers.IO) {
        groupDao.getlocalGroupFlow(groupId)
    }

    /**
     * Returns the Group directly rather than as a Flow.
     */
    suspend fun fetchLocalGroupNoFlow(groupId: String): Group = withContext(Dispatchers.IO) {
        groupDao.getlocalGroupNoFlow(groupId)
    }

    /**
     * pageNum, pageSize and time are passed through to fetchTemperatureControlLogRequest
     * unchanged, together with both MACs.
     */
    suspend fun fetchTemperatureControlLog(gatewayMac: String, deviceMac: String, pageNum: Int, pageSize: Int, time: Long): BaseResponse<ThreeInOneLogEntity> = withContext(Dispatchers.IO) {
        fetchTemperatureControlLogRequest(gatewayMac, deviceMac, pageNum, pageSize, time)
    }

    /**
     * DeleteCenterAcJointControl is built with this repository and then invoked with the IO scope
     * as its argument.
     */
    suspend fun deleteCenterAcJointControl(startDeviceId: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        DeleteCenterAcJointControl(this@DeviceRepo, startDeviceId)(this)
    }

    /**
     * This resolves to a two-argument function that takes the repository first. The member with
     * the same name takes only id, so this is not recursion.
     */
    suspend fun unbindCenterAcJointControl(id: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        unbindCenterAcJointControl(this@DeviceRepo, id)
    }

    /**
     * Reads from groupDeviceRelationDao.getLocalGroupDeviceId, a different query from
     * getLocalGroupDeviceRelationDeviceId used by fetchLocalGroupDeviceRelation.
     */
    fun fetchLocalDeviceRelation(deviceId: String): Flow<List<GroupDeviceRelationBean>> {
        return groupDeviceRelationDao.getLocalGroupDeviceId(deviceId)
    }

    suspend fun fetchLocalDeviceAll(deviceId: String): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getDeviceAll(deviceId)
    }

    suspend fun fetchLocalChildDevices(deviceId: String): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getChildDevices(deviceId)
    }

    suspend fun fetchLocalZigbeeDevices(zigbeeMac: String): List<Device> =
        withContext(Dispatchers.IO) {
            // Needs a local gateway for the stored home. gateway!! throws NullPointerException
            // when there is none, while a gateway with a null id falls back to "".
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
            deviceDao.getZigbeeDevices(zigbeeMac, gateway!!.id?:"")
        }
    suspend fun fetchLocalZigbeeOrGatewayDevices(zigbeeMac: String,gatewayMac:String): List<Device> =
        withContext(Dispatchers.IO) {
            // Looks the gateway up by MAC instead. An unknown MAC gives a null gateway, and the
            // query then runs with gateway id "".
            val  gateway = GatewayRepo.INSTANCE.fetchLocalGatewayMac(gatewayMac)
            deviceDao.getZigbeeDevices(zigbeeMac, gateway?.id?:"")
        }

    suspend fun fetchLocalZigbeeDevicesOrProductType(zigbeeMac: String,productType:String,gatewayMac:String): List<Device> =
        withContext(Dispatchers.IO) {
            val  gateway = GatewayRepo.INSTANCE.fetchLocalGatewayMac(gatewayMac)
            // Adds productType as a third filter. The gateway lookup and the "" fallback are the
            // same as in fetchLocalZigbeeOrGatewayDevices.
            deviceDao.getZigbeeDevicesOrProductType(zigbeeMac, gateway?.id?:"",productType)
        }


    suspend fun fetchLocalDevice0FAD0207(device: Device?,acAddress: String, type: Int): List<Device> =
        withContext(Dispatchers.IO) {
            // Although the parameter is nullable, a null device throws at device?.id!! before the
            // query runs.
            deviceDao.getfetchLocalDevice0FAD0207(device?.id!!,acAddress, type)
        }

    suspend fun fetchLocalDevice0FAD0207Mac(deviceMac: String,type: Int): Device? =
        withContext(Dispatchers.IO) {
        deviceDao.getfetchLocalDevice0FAD0207Mac(deviceMac,type)
    }

    suspend fun fetchLocalZigbeeDevicesFlow(zigbeeMac: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            val homeId = SPUtil.getString(SPUtil.HOME_ID)
            val gateway = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId)
            // The Flow counterpart of fetchLocalZigbeeDevices. It has the same gateway!!
            // requirement for the stored home.
            deviceDao.getZigbeeDevicesFlow(zigbeeMac, gateway!!.id?:"")
        }
    /**
     * 获取本地WIFI设备
     */
    suspend fun fetchLocalDeviceWifiMac( wifiMac: String?): Device? =
        withContext(Dispatchers.IO) {
            // wifiMac may be null and is passed to getWiFiDevices as it is. The result is a single
            // nullable Device.
            deviceDao.getWiFiDevices(wifiMac)
        }

    /**
     * 获取本地子设备列表
     */
    suspend fun fetchLocalZigbeeDevices(
        zigbeeMac: String,
        gatewayId: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        // Takes the gateway id explicitly, so unlike the single-argument overload it needs no
        // stored home and has no !!.
        deviceDao.getZigbeeDevicesFlow(zigbeeMac, gatewayId)
    }
    /**
     * 新获取本地子设备列表
     */
    suspend fun newFetchLocalZigbeeDevices(
        zigbeeMac: String,
        gatewayId: String
    ): List<Device> = withContext(Dispatchers.IO) {
        // Calls newgetZigbeeDevices and returns a one-time list rather than a Flow.
        deviceDao.newgetZigbeeDevices(zigbeeMac, gatewayId)
    }

    /**
     * IR host devices for a home and gateway. fetchBlIRHostDevices below filters by home only.
     */
    suspend fun fetchIRHostDevices(homeId: String, gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getIRHostDevices(homeId, gatewayId)
        }

    suspend fun fetchBlIRHostDevices(homeId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getBlIRHostDevices(homeId)
        }

    /**
     * fetchSecurityDevice and fetchNewSecurityDevice call two different DAO queries with the same
     * gateway id.
     */
    suspend fun fetchSecurityDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getSecurityDevice(gatewayId)
        }

    suspend fun fetchNewSecurityDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getNewSecurityDevice(gatewayId)
        }

    suspend fun fetchLogDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getLogDevice(gatewayId)
        }

    /**
     * The 0FAA variant also takes a device id, while the 0FAB variant and getSwitchDevice take
     * only the gateway id.
     */
    suspend fun get0FAASwitchDevice(gatewayId: String, id: String) =
        withContext(Dispatchers.IO) {
            deviceDao.get0FAASwitchDevice(gatewayId, id)
        }

    suspend fun get0FABSwitchDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.get0FABSwitchDevice(gatewayId)
        }

    suspend fun getSwitchDevice(gatewayId: String) =
        withContext(Dispatchers.IO) {
            deviceDao.getSwitchDevice(gatewayId)
        }

    /**
     * Each Pager generation calls this factory for a fresh PagingSource. PagingConfig(20) sets a
     * page size of 20, and with the library's default multiplier the first load asks for 3 × 20 =
     * 60 items.
     */
    @ExperimentalPagingApi
    fun fetchLocalZigbeeDevicesPager(gatewayId: String) = Pager(PagingConfig(20)) {
        deviceDao.getLocalZigbeeDevices(gatewayId)
    }

    /**
     * Returns the server's device list response from addZigbeeDeviceRequest, run on
     * Dispatchers.IO.
     */
    suspend fun addZigbeeDevice(device: Device): BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        addZigbeeDeviceRequest(device)
    }

    /**
     * 增加级联关系
     */
    suspend fun addRelation(startDevice: Device, endDevice: Device): BaseResponse<DataObject<MutableList<acEndDeviceMessage>>> = withContext(Dispatchers.IO) {
        // Both relation calls return a DataObject wrapping a list of end-device messages.
        // addRelationPartner below uses addRelationPartnerWork with the same arguments.
        addRelationWork(startDevice, endDevice)
    }

    /**
     * 增加级联关系
     */
    suspend fun addRelationPartner(startDevice: Device, endDevice: Device): BaseResponse<DataObject<MutableList<acEndDeviceMessage>>> =
        withContext(Dispatchers.IO) {
            addRelationPartnerWork(startDevice, endDevice)
        }

    /**
     * Adds a WiFi device through addWiFiNewDeviceRequest and returns the single created device.
     * addWifiDevice further down returns a list instead.
     */
    suspend fun addWiFiNewDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        addWiFiNewDeviceRequest(device)
    }

    /**
     * 删除设备
     */
    suspend fun deleteZigbeeDevice(device: Device): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // Delegates the deletion to deleteZigbeeDeviceRequest and returns a Boolean response.
        deleteZigbeeDeviceRequest(device)
    }

    /**
     * 删除设备的组合控制
     */
    suspend fun deleteCombinedControl(device: Device) {
        withContext(Dispatchers.IO) {
            // Local only: removes combined-control rows by the device's ZigBee MAC. A device
            // without a MAC throws at the !!.
            combinedControlDao.deleteMagicCombinedControl(device.zigbeeMac!!)
        }

    }

    /**
     * 添加红外设备
     */
    suspend fun addIRDevice(device: Device): BaseResponse<Device> = withContext(Dispatchers.IO) {
        // Runs addIRDeviceWork on Dispatchers.IO and returns the created device response.
        addIRDeviceWork(device)
    }

    /**
     * 删除红外设备
     */
    suspend fun deleteIRDevice(device: Device): BaseResponse<Any> = withContext(Dispatchers.IO) {
        // DeleteIRDevice is built first and then wrapped by DeleteIRDeviceBlock. The trailing ()
        // calls the block's invoke operator, which performs the request.
        DeleteIRDeviceBlock(DeleteIRDevice(this@DeviceRepo, device))()
    }

    /**
     * Home-scoped IR device Flows. The methods that follow vary by device type, ordering and name
     * filter.
     */
    suspend fun fetchHomeIRDevices(homeId: String): Flow<List<Device>> =
        withContext(Dispatchers.IO) {
            deviceDao.getIRDevices(homeId)
        }

    suspend fun fetchHomeIRDeviceorType(homeId: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesorType(homeId)
    }

    suspend fun fetchHomeSceneIRDevices(homeId:String):Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRSceneDevices(homeId)
    }

    suspend fun fetchHomeIRDevicesOrderHome(homeId: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderHome(homeId)
    }

    suspend fun fetchHomeIRDevicesOrderTime(homeId: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderTime(homeId)
    }

    suspend fun fetchHomeIRDevicesOrderHomeAndLikeName(homeId: String,name: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderHomeAndLikeName(homeId,name)
    }

    suspend fun fetchHomeIRDevicesOrderTimeAndLikeName(homeId: String,name: String): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesOrderTimeAndLikeName(homeId,name)
    }



    /**
     * Overloads with type1 alone or with type1 and type2 call the matching DAO overloads. The
     * two-type versions pass both values through unchanged.
     */
    suspend fun fetchHomeIRDevicesTypeOrderHome(homeId: String,type1: Int,type2: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderHome(homeId,type1,type2)
    }

    suspend fun fetchHomeIRDevicesTypeOrderHome(homeId: String,type1: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderHome(homeId,type1)
    }

    suspend fun fetchHomeIRDevicesTypeOrderTime(homeId: String,type1: Int,type2: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderTime(homeId,type1,type2)
    }

    suspend fun fetchHomeIRDevicesTypeOrderTime(homeId: String,type1: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderTime(homeId,type1)
    }

    suspend fun fetchHomeIRDevicesTypeOrderHomeAndLikeName(homeId: String,name: String,type1:Int,type2: Int): Flow<List<Device>> = withContext(Dispatchers.IO){
        deviceDao.getIRDevicesTypeOrderHomeAndLikeName(homeId,name,type1,type2)
    }


    /**
     * IR
     */
    suspend fun fetchHomeIRDevicesTypeOrderHomeAndLikeName(
        homeId: String,
        name: String,
        type1: Int
    ): Flow<List<Device>> {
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
        // addWifiDeviceBlock returns a suspend block that withContext runs directly as its body,
        // with the IO context applied.
        return withContext(Dispatchers.IO, addWifiDeviceBlock(this, device))
    }

    /**
     * deleteWifiDeviceRequest and allCloseDeviceBlock run on Dispatchers.IO. Their responses are
     * returned without further checks.
     */
    suspend fun deleteWifiDevice(device: Device): BaseResponse<String> {
        return withContext(Dispatchers.IO) { deleteWifiDeviceRequest(device) }
    }

    suspend fun allCloseDevice(gatewayId: String): BaseResponse<Any> {
        return withContext(Dispatchers.IO) { allCloseDeviceBlock(gatewayId) }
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
            // The category string "WifiCurtain" is fixed here, so these curtain queries differ
            // only by home, ordering and name.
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

    //按名称模糊查询WiFi窗帘设备列表，按房间排序
    suspend fun fetchHomeWifiDevicesCurtainOrderHomeAndLikeName(
        homeId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getWifiDevicesCurtainOrderHomeAndLikeName(homeId, name, "WifiCurtain")
    }

    //按名称模糊查询WiFi窗帘设备列表，按时间排序
    suspend fun fetchHomeWifiDevicesCurtainOrderTimeAndLikeName(
        homeId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getWifiDevicesCurtainOrderTimeAndLikeName(homeId, name, "WifiCurtain")
    }

    //查询WiFi床设备列表，按房间排序
    suspend fun fetchHomeWifiDevicesBedOrderHome(
        homeId: String,
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        // The bed queries fix the category string "smartBed" in the same way the curtain queries
        // fix theirs.
        deviceDao.getWifiDevicesBedOrderHome(homeId, "smartBed")
    }

    //查询WiFi床设备列表，按时间排序
    suspend fun fetchHomeWifiDevicesBedOrderTime(
        homeId: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getWifiDevicesBedOrderTime(homeId, "smartBed")
    }


    //按名称模糊查询WiFi床设备列表，按房间排序
    suspend fun fetchHomeWifiDevicesBedOrderHomeAndLikeName(
        homeId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getWifiDevicesBedOrderHomeAndLikeName(homeId, name, "smartBed")
    }

    //按名称模糊查询WiFi床设备列表，按时间排序
    suspend fun fetchHomeWifiDevicesBedOrderTimeAndLikeName(
        homeId: String, name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        deviceDao.getWifiDevicesBedOrderTimeAndLikeName(homeId, name, "smartBed")
    }


    suspend fun fetchDeviceSwitchCmd(
        device: Device,
        state: Boolean,
        gatewayMac: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // deviceSwitchCmd is a CoroutineScope extension, so it runs with the withContext scope as
        // receiver. The argument order changes from (state, gatewayMac) to (gatewayMac, state).
        deviceSwitchCmd(device, gatewayMac, state)
    }

    //开闭控制
    suspend fun openClosecontrolDeviceSwitch(
        device: Device,
        gatewayMac: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // The body comes from getControlMap, based on the device's current switchState. A device
        // whose type is not 1 produces an empty map, which is still sent.
        easyRequest { deviceApi.cmdDeal(getControlMap(device, gatewayMac)) }
    }

    //更改device状态
    suspend fun controlDeviceSwitch(
        device: Device,
        gatewayMac: String?
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // A null gatewayMac throws at the !! before the request is built.
        easyRequest { controlDeviceSwitchCommand(device, gatewayMac!!) }
    }

    //控制WiFi设备
    suspend fun controlWiFiDeviceSwitch(
        device: Device,
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // obj is a parsed copy. The fields changed below affect only the payload being sent, and
        // device.property stays as it was.
        val obj = Gson().fromJson(device.property, WifiCurtain::class.java)
        // getsignalTime selects the command. The values "1" to "3" set type "2" and use the same
        // digit as speedGear; for example, "2" gives type "2" and speedGear "2". The value "4"
        // sets type "1" with an empty speedGear. Any other value sends the stored property
        // unchanged.
        if (device.getsignalTime().equals("1")) {
            obj.type="2";
            obj.speedGear="1"
        } else if (device.getsignalTime().equals("2")) {
            obj.type="2";
            obj.speedGear="2"
        } else if (device.getsignalTime().equals("3")) {
            obj.type="2";
            obj.speedGear="3"
        } else if (device.getsignalTime().equals("4")) {
            obj.type="1"
            obj.speedGear=""
        }
        // The whole property object is serialized and sent with the device's hid and id, not just
        // the fields that changed.
        val jsonObject = Gson().toJson(obj)
        return@withContext controlWiFiDeviceSwitchCmd(
            jsonObject,
            device.hid,
            device.id
        )
    }

    //控制智能床
    suspend fun controlWiFiBed(
        device: Device,controlType:String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // The six control labels map to hrStatusInt "0" through "5", in the order they are tested.
        // An unmatched label keeps "0", the same value as the first label.
        var hrStatusInt="0"
        if (controlType.equals("帧间期")){
            hrStatusInt="0"
        }else if (controlType.equals("起床")){
            hrStatusInt="1"
        }else if (controlType.equals("体动")){
            hrStatusInt="2"
        }else if (controlType.equals("微动")){
            hrStatusInt="3"
        }else if (controlType.equals("浅睡")){
            hrStatusInt="4"
        }else if (controlType.equals("深睡")){
            hrStatusInt="5"
        }
        // The argument order here is id, hid, status, while controlWiFiDeviceSwitchCmd above takes
        // the JSON first, then hid, then id.
        return@withContext controlWiFiBedCmd(
            device.id,
            device.hid,
            hrStatusInt
        )
    }

    //创建定时数据
    suspend fun setWiFiDeviceTime(
        device: Device,
        timerArrayBean: List<WifiCurtain.Timer.TimerBean.TimerArrayBean>
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        val obj = Gson().fromJson(device.property, WifiCurtain::class.java)
        // Replaces only the timer array inside a parsed copy of the property and sends the full
        // JSON. The stored device.property string is not changed here.
        obj.timer.timerArray = timerArrayBean
        val jsonObject = Gson().toJson(obj)
        return@withContext controlWiFiDeviceSwitchCmd(
            jsonObject,
            device.hid,
            device.id
        )

    }
    /**
     * 0FAA0E02设备切换
     */
    suspend fun controlDevice0FAA0E02Switch(
        device: Device,
        gatewayMac: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // Uses the same controlDeviceSwitchCommand as controlDeviceSwitch, but with a non-null
        // gateway MAC, so no !! is needed.
        easyRequest { controlDeviceSwitchCommand(device, gatewayMac) }
    }
    //根据不同设备类型生成控制参数
    internal fun getControlMap(device: Device, gatewayMac: String): HashMap<String, String> {
        // Returns an empty map for any device whose type is not 1. For type 1 it contains
        // deviceType, purpose and controlParam, where controlParam is JSON text of a map with
        // gatewayMac, deviceMac, controlType and actions.
        val gson = Gson()
        val controlMap = HashMap<String, String>()
        val deviceTypeAll: String = DeviceUtil.getDeviceType(device.od)
        // stateStr is only filled and used by the three curtain types in the second branch.
        var stateStr = "" //控制最终值
        if (device.type == 1) {
            controlMap["deviceType"] = deviceTypeAll //设备productType_deviceType
            controlMap["purpose"] = "CONTROL" //CONTROL
            val controlParamItem = HashMap<String, Any>()
            controlParamItem["gatewayMac"] = gatewayMac //网关mac
            // A type-1 device without a ZigBee MAC throws here, before any branch runs.
            controlParamItem["deviceMac"] = device.zigbeeMac!!

            //actions项
            val controlItem = HashMap<String, Any>()
            //默认0
            controlItem["timeExpand"] = 0
            // deviceTypeAll is the string that DeviceUtil.getDeviceType returns for device.od, and
            // each branch matches it exactly.
            when (deviceTypeAll) {
                "DuoCaiDeng_0FAA0B02" -> {
                    // switchState "FF" sends CLOSE_CONTROL, with only timeExpand in actions. Any
                    // other state sends a colour command with the fixed values lightModel "1",
                    // lighteness "255" and delayedTime "0".
                    when (device.switchState) {
                        "FF" -> {
                            controlParamItem["controlType"] = "CLOSE_CONTROL"
                        }

                        else -> {
                            controlParamItem["controlType"] = "COLOR_CONTROL"
                            controlItem["lightModel"] = "1"
                            controlItem["lighteness"] = "255"
                            controlItem["delayedTime"] = "0"
                            // Gson returns null for a null property, so LampAction() supplies the
                            // default colour fields in that case.
                            val deviceExtra =
                                Gson().fromJson(device.property, LampAction::class.java)
                                    ?: LampAction()
                            if (deviceExtra != null) {
                                // colorType "true" switches to AIMING_CONTROL and sends no RGB
                                // values. Otherwise the stored hex components become decimal
                                // strings; for example, red "FF" becomes "255" and green "0A"
                                // becomes "10". A non-hex value throws NumberFormatException.
                                if (deviceExtra.colorType.equals("true")) {
                                    controlParamItem["controlType"] = "AIMING_CONTROL"
                                } else {
                                    controlItem["red"] =
                                        deviceExtra.red.toInt(16).toString()
                                    controlItem["green"] =
                                        deviceExtra.green.toInt(16).toString()
                                    controlItem["blue"] =
                                        deviceExtra.blue.toInt(16).toString()
                                }
                            }

                        }
                    }
                }

                "ZhiNengChuangLian_0FE60210",  //智能窗帘
                "JingYinChuangLian_0FE60209", //静音窗帘
                "PingYiKaiChuangQi_0FE60211" -> { //平移
                    // The curtain states map as 04 to STOP, 01 to OPEN and 02 to CLOSE. Any other
                    // state leaves state as "", while controlType is still SWITCH_STOP.
                    when (device.switchState) {
                        "04" -> {
                            stateStr = "STOP"
                        }

                        "01" -> {
                            stateStr = "OPEN"
                        }

                        "02" -> {
                            stateStr = "CLOSE"
                        }
                    }
                    controlParamItem["controlType"] = "SWITCH_STOP"
                    controlItem["state"] = stateStr
                }

                "ZhiNengChuangLian_0FAA0E02" -> { //智能窗帘
                    // For this curtain, each state sets both controlType and state, for example
                    // "01" gives TurnOnRequest and ON. Unknown states send both as empty strings,
                    // and delayedTime "0" is added in every case.
                    when (device.switchState) {
                        "04" -> {
                            controlParamItem["controlType"] = "PauseRequest"
                            controlItem["state"] = "PAUSE"
                        }

                        "01" -> { //打开
                            controlParamItem["controlType"] = "TurnOnRequest"
                            controlItem["state"] = "ON"
                        }

                        "02" -> {
                            controlParamItem["controlType"] = "TurnOffRequest"
                            controlItem["state"] = "OFF"
                        }

                        else -> {
                            controlParamItem["controlType"] = ""
                            controlItem["state"] = ""
                        }
                    }
                    controlItem["delayedTime"] = "0"
                }

                else -> {
                    // In the default branch, controlState repeats the state digit for 01, 04 and
                    // 02, and is "" for anything else, including "FF".
                    controlParamItem["controlType"] = "DIRECT_CONTROL"
                    when (device.switchState) {
                        "01" -> {
                            controlItem["controlState"] = "1"
                        }

                        "04" -> {
                            controlItem["controlState"] = "4"
                        }

                        "02" -> {
                            controlItem["controlState"] = "2"
                        }

                        else -> {
                            controlItem["controlState"] = ""
                        }
                    }
                    // productType must be non-null, or the !! throws. When it contains an
                    // underscore, the part after the first underscore becomes wayNumber; for
                    // example, "X_2" gives "2", and "X_2_3" also gives "2".
                    if (device.productType!!.contains("_")) {
                        controlItem["wayNumber"] =
                            device.productType!!.split("_")[1]
                    }
                }
            }
            controlParamItem["actions"] = controlItem
            // controlParam is stored as a JSON string inside a string map, so the request body
            // contains JSON encoded a second time.
            val controlParam: String = gson.toJson(controlParamItem)
            controlMap["controlParam"] = controlParam
        }
        return controlMap
    }

    suspend fun controlDeviceSwitchWhite(
        device: Device,
        gatewayMac: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // Uses getControlMapLamp rather than getControlMap, so a multicolour lamp that is not "FF"
        // is sent AIMING_CONTROL instead of RGB values.
        easyRequest { deviceApi.cmdDeal(getControlMapLamp(device, gatewayMac)) }
    }

    suspend fun setLampWhiteColor(
        device: Device,
        gatewayMac: String,
        percent: Int
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest { deviceApi.cmdDeal(getControlMapLamp(device, gatewayMac)) }
    }

    // 根据设备类型和开关状态组装控制参数
    private fun getControlMapLamp(device: Device, gatewayMac: String): MutableMap<String, String> {
        // Follows the same structure as getControlMap: devices whose type is not 1 get an empty
        // map, and type-1 devices need a non-null zigbeeMac.
        val gson = Gson()
        val controlMap = HashMap<String, String>()
        val deviceType = DeviceUtil.getDeviceType(device.od)
        if (device.type == 1) {
            controlMap["deviceType"] = deviceType
            controlMap["purpose"] = "CONTROL"
            val param = HashMap<String, Any>()
            param["gatewayMac"] = gatewayMac
            param["deviceMac"] = device.zigbeeMac!!
            val action = HashMap<String, Any>()
            action["timeExpand"] = 0
            when {
                // The multicolour type never carries RGB here. Any state other than "FF" becomes
                // AIMING_CONTROL, with the same fixed model, lightness and delay values.
                deviceType == "DuoCaiDeng_0FAA0B02" -> {
                    if (device.switchState.equals("FF")) {
                        param["controlType"] = "CLOSE_CONTROL"
                    } else {
                        param["controlType"] = "AIMING_CONTROL"
                        action["lightModel"] = "1"
                        action["lighteness"] = "255"
                        action["delayedTime"] = "0"
                    }
                }
                deviceType == "ZhiNengChuangLian_0FE60210"
                        || deviceType == "JingYinChuangLian_0FE60209"
                        || deviceType == "PingYiKaiChuangQi_0FE60211" -> {
                    param["controlType"] = "SWITCH_STOP"
                    var actionStr = ""
                    when (device.switchState) {
                        "01" -> actionStr = "OPEN"
                        "02" -> actionStr = "CLOSE"
                        "04" -> actionStr = "STOP"
                    }
                    action["state"] = actionStr
                }
                // One switchState chooses both fields. For example, "04" gives PauseRequest and
                // PAUSE, while states other than 01, 02 and 04 leave both empty.
                deviceType == "ZhiNengChuangLian_0FAA0E02" -> {
                    var controlType = ""
                    when (device.switchState) {
                        "01" -> controlType = "TurnOnRequest"
                        "02" -> controlType = "TurnOffRequest"
                        "04" -> controlType = "PauseRequest"
                    }
                    param["controlType"] = controlType
                    var actionStr = ""
                    when (device.switchState) {
                        "01" -> actionStr = "ON"
                        "02" -> actionStr = "OFF"
                        "04" -> actionStr = "PAUSE"
                    }
                    action["state"] = actionStr
                    action["delayedTime"] = "0"
                }
                else -> {
                    // Same controlState and wayNumber rules as the default branch of
                    // getControlMap, including the !! on productType.
                    param["controlType"] = "DIRECT_CONTROL"
                    var actionStr = ""
                    when (device.switchState) {
                        "01" -> actionStr = "1"
                        "02" -> actionStr = "2"
                        "04" -> actionStr = "4"
                    }
                    action["controlState"] = actionStr
                    if (device.productType!!.contains("_")) {
                        action["wayNumber"] = device.productType!!.split("_")[1]
                    }
                }
            }
            param["actions"] = action
            val jsonStr = gson.toJson(param)
            controlMap["controlParam"] = jsonStr
        }
        return controlMap
    }

    /**
     * 设置彩灯的视角(HOMEKIT ) 修改颜色
     */
    suspend fun setLampColor(
        gatewayMac: String,
        device: Device,
        lightModel: String,
        red: String,
        green: String,
        blue: String,
        brightness: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // SetLampColorRequest is built with all the colour values and then invoked with the IO
            // scope, which performs the request.
            SetLampColorRequest(
                this@DeviceRepo,
                gatewayMac,
                device,
                lightModel,
                red,
                green,
                blue,
                brightness
            )(this)
        }
    }
    /**
     * gate 状态 设置新的彩灯的视角
     */
    suspend fun setNewLampOpenModelColor(
        device: Device, mode: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // setNewLampOpenModelColorBlock and setNewLampOpenColorBlock take the withContext
            // scope as their first argument.
            setNewLampOpenModelColorBlock(
                this,
                device, mode
            )
        }
    }

    /**
     * gate 状态 设置新的彩灯的颜色
     */
    suspend fun setNewLampOpenColor(
        device: Device,
        red: Int, green: Int, blue: Int
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            setNewLampOpenColorBlock(
                this,
                device,
                red, green, blue
            )
        }
    }
    /**
     * zigbee 白色灯状态
     */
    suspend fun newLampWiteOpenColor(
        device: Device,
        brightness: Int
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // NewLampWiteOpenColorAction is executed with the IO scope and returns the command
            // response.
            NewLampWiteOpenColorAction(
                this@DeviceRepo,
                device,
                brightness
            ).execute(this)
        }
    }

    /**
     * 设置彩灯的视角(HOMEKIT ) 修改亮度
     */
    suspend fun setLampBrightness(
        gatewayMac: String,
        device: Device,
        lightModel: String,
        brightness: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // The constructor receives brightness before lightModel, the reverse of this method's
            // parameter order.
            SetLampBrightnessRequest(
                this@DeviceRepo,
                gatewayMac,
                device,
                brightness,
                lightModel
            )(this)
        }
    }

    /**
     * 设置彩灯模式 homekit模式
     */
    suspend fun setLampColorMode(
        gatewayMac: String,
        device: Device,
        mode: String,
        mode_value: String,
        red: Int = 0,
        green: Int = 0,
        blue: Int = 0
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // When the caller omits the colour components, the defaults of 0 are passed to
            // setLampColorModeBlock.
            setLampColorModeBlock(
                this,
                gatewayMac,
                device,
                mode,
                mode_value,
                red,
                green,
                blue
            )
        }
    }
    /**
     * 控制窗帘百分比
     */
    suspend fun controlCurtainPercent(
        device: Device,
        value: String,
        gatewayMac: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // The request object takes gatewayMac before value, the reverse of this method's
            // order. The send wrapper is invoked inside easyRequest.
            easyRequest { ControlCurtainPercentSend(ControlCurtainPercentRequest(this@DeviceRepo, device, gatewayMac, value))() }
        }
    }
    /**
     * 控制窗帘百分比 对于wifi窗帘
     */
    suspend fun controlWiFiCurtainPercent(
        device: Device,
        value: Int
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // The WiFi variant takes an Int percentage and has no gateway MAC. It runs through
            // controlWiFiCurtainPercentBlock with the IO scope.
            controlWiFiCurtainPercentBlock(
                this,
                device,
                value
            )
        }
    }
    /**
     * 低功耗控制窗帘百分比
     */
    suspend fun controlCurtaine0FAA0E02Percent(
        device: Device,
        value: Int,
        gatewayMac: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            easyRequest { ControlCurtaine0FAA0E02PercentSend(ControlCurtaine0FAA0E02PercentRequest(this@DeviceRepo, device, value))() }
        }
    }
    /**
     * 控制窗帘开关 低功耗
     */
    suspend fun switchStatus0FAA0E02Curtain(
        device: Device,
        value: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // SwitchStatus0FAA0E02CurtainRequest takes a value string. setOffLamp further down
            // reuses the same request with "TurnOffRequest".
            SwitchStatus0FAA0E02CurtainRequest(
                this@DeviceRepo,
                device,
                value
            ).execute(this)
        }
    }

    /**
     * 点击智能场景 逆向窗帘
     */
    suspend fun reverseIntelligenceCurtain(
        device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // reverseIntelligenceCurtain and controlCurtainReverse both run
            // reverseIntelligenceCurtainBlock with only the device.
            reverseIntelligenceCurtainBlock(
                device
            )
        }
    }
    /**
     * 逆向窗帘
     */
    suspend fun controlCurtainReverse(
        gateway: Gateway, device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            reverseIntelligenceCurtainBlock(
                device
            )
        }
    }
    /**
     * 逆向窗帘
     */
    suspend fun wiFicontrolCurtainReverse(
        device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // The WiFi reversal builds a request object, wraps it in
            // WiFiControlCurtainReverseBlock and invokes it inside easyRequest.
            easyRequest { WiFiControlCurtainReverseBlock(WiFiControlCurtainReverseRequest(this@DeviceRepo, device))() }
        }
    }
    /**
     *  刷新窗帘
     */
    suspend fun wiFiUpdateCurtain(
        device: Device,
        random1: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // random1 is passed unchanged to WiFiUpdateCurtainRequest, which is invoked with the
            // IO scope.
            WiFiUpdateCurtainRequest(
                this@DeviceRepo,
                device,
                random1
            )(this)
        }
    }
    /**
     *  刷新开关状态
     */
    suspend fun wiFiUpdateSwitch(
        device: Device,
        time: String
    ) {
        withContext(Dispatchers.IO) {
            // time must be a decimal number string, because toLong throws NumberFormatException
            // otherwise, before anything is written. The caller's Device is changed in place and
            // then written with updateSceneWithoutDeal.
            device.switchTime = time.toLong()
            deviceDao.updateSceneWithoutDeal(device)
        }
    }
    /**
     * 门锁一键开锁
     */
    suspend fun smartLockOneKeyOpen(gatewayMac: String, device: Device): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // SmartLockOneKeyOpenRequest is built with the gateway MAC and the device, then
            // invoked inside easyRequest.
            easyRequest { SmartLockOneKeyOpenRequest(this@DeviceRepo, gatewayMac, device)() }
        }
    }
    /**
     * 门锁密码锁
     */
    suspend fun smartLockPasswordOpen(
        gatewayMac: String,
        device: Device,
        password: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // This password path addresses the lock through the gateway MAC. The dsm variant below
            // sends an encrypted password by device id instead.
            easyRequest { SmartLockPasswordOpenRequest(this@DeviceRepo, gatewayMac, device, password)() }
        }
    }
    /**
     *  dsm智能门锁密码锁
     */
    suspend fun dsmsmartLockPasswordOpen(
        device: Device,
        password: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // dsmsmartLockPasswordOpenBlock is a CoroutineScope extension, so the withContext
            // scope becomes its receiver.
            dsmsmartLockPasswordOpenBlock(
                device,
                password
            )
        }
    }
    /**
     * 智能门锁 临时密码
     */
    suspend fun oneTimePwd(
        device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // oneTimePwdBlock receives the IO scope and the lock device, and returns the command
            // response.
            oneTimePwdBlock(
                this,
                device
            )
        }
    }
    /**
     * 智能门锁 取消临时密码
     */
    suspend fun temporaryShareCancel(
        device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // This resolves to a two-argument function that takes the repository first. The member
            // with the same name has one parameter, so this is not a recursive call.
            temporaryShareCancel(
                this@DeviceRepo,
                device
            )
        }
    }
    /**
     * 智能门锁 临时密码
     */
    suspend fun oneInvatationTimePwd(
        startTime: String, endTime: String, device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // The block takes the device before the two times, while this method takes startTime
            // and endTime first.
            oneInvatationTimePwdBlock(
                this,
                device,
                startTime,
                endTime
            )
        }
    }
    /**
     * 智能门锁 取消临时密码
     */
    suspend fun invitationShareCancel(
        device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // Resolves to a two-argument function that takes deviceApi, not to this one-argument
            // member.
            invitationShareCancel(
                deviceApi,
                device
            )
        }
    }
    /**
     * 多路面板 手势设置
     */
    suspend fun configMultiPanelGesture(gateway: Gateway, device: Device, ways: IntArray) {
        withContext(Dispatchers.IO) {
            // Both MACs are required, or the !! throws. The gesture command from ScenePanelCommand
            // is sent to the gateway MAC, and the response is not returned to the caller.
            val cmd =
                ScenePanelCommand.getInstance().getMultiPanelConfigGestureCmd(
                    gateway.zigbeeMac!!,
                    device.zigbeeMac!!,
                    ways
                )
            deviceApi.cmdSend(gateway.zigbeeMac!!, cmd)
        }
    }
    /**
     * 晾衣架控制高度
     */
    suspend fun controlClothesHangerHeight(gateway: Gateway, device: Device, control: Int) =
        withContext(Dispatchers.IO) {
            // The command builder may receive null MACs, since only the cmdSend target is forced
            // non-null. The method's value is the cmdSend response.
            val cmd =
                ClothesHangerCommand.getInstance().getClothesHangerHeightCmd(
                    gateway.zigbeeMac,
                    device.zigbeeMac,
                    control
                )
            deviceApi.cmdSend(gateway.zigbeeMac!!, cmd)
        }






    suspend fun controlClothesHangerLight(
        gateway: Gateway,
        device: Device,
        switchState: Int,
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        // The light, mode and close-mode commands follow the same pattern: ClothesHangerCommand
        // builds the text, and cmdSend delivers it to the gateway MAC.
        val clothesHangerLightCmd = ClothesHangerCommand.getInstance().getClothesHangerLightCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            switchState,
        )
        return@withContext deviceApi.cmdSend(gateway.zigbeeMac!!, clothesHangerLightCmd)
    }

    suspend fun controlClothesHangerMode(
        gateway: Gateway,
        device: Device,
        mode: Int,
        switchState: Int,
        time: Int,
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val clothesHangerModeCmd = ClothesHangerCommand.getInstance().getClothesHangerModeCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            mode,
            switchState,
            time,
        )
        return@withContext deviceApi.cmdSend(gateway.zigbeeMac!!, clothesHangerModeCmd)
    }

    suspend fun controlClothesHangerCloseMode(
        gateway: Gateway,
        device: Device,
        mode: Int,
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val clothesHangerCloseModeCmd = ClothesHangerCommand.getInstance().getClothesHangerCloseModeCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            mode,
        )
        return@withContext deviceApi.cmdSend(gateway.zigbeeMac!!, clothesHangerCloseModeCmd)
    }

    suspend fun sendIRCode(gatewayMac: String, device: Device, code:String) : BaseResponse<String> = withContext(Dispatchers.IO) {

        // productKey, deviceName and deviceMac are forced with !!, so a missing identifier throws
        // before any command is built. code is sent as imitate_key.
        val deviceImitateKey: Map<String, Any> = mapOf<String, Any>(
            "product_key" to device.productKey!!,
            "device_name" to device.deviceName!!,
            "device_mac" to device.deviceMac!!,
            "imitate_key" to code,
        )

        // GatewayCommand turns the key map into a command string for the imitate-key command code,
        // which is then sent to gatewayMac.
        val cmd = GatewayCommand.getSingleInstance()
            .getCmd(
                GatewayCommand.Command_Device_Imitate_Key_Cmd_Code,
                deviceImitateKey,
            )

        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun studyIRCode(
        gatewayMac: String,
        device: Device,
        studyNumber : String
    ) : BaseResponse<String> = withContext(Dispatchers.IO) {
        // The three fixed arguments are passed to getControlSetIrCmd as they stand, with
        // studyNumber last.
        val cmd = HomeMinderCommand.getInstance().getControlSetIrCmd(
            device.zigbeeMac,
            "1",
            "1",
            "2",
            studyNumber,
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    // IR码
    fun fetchLocalIRCodeBtns(deviceId: String): Flow<List<IRCodeBtn>> {
        // A local Flow of IR buttons for the device. fetchIRCodeBtns and addIRCodeBtn insert into
        // the same table through this DAO.
        val irCodeBtnDao = db.irCodeBtnDao()
        return irCodeBtnDao.getIRCodeBtns(deviceId)
    }

    suspend fun fetchIRCodeBtns(deviceId: String) : BaseResponse<List<IRCodeBtn>> = withContext(Dispatchers.IO){
        // 拉远程
        val result = deviceApi.fetchIRCodeBtns(deviceId)
        // The remote list is inserted one row at a time. A null dataObject writes nothing, and the
        // remote response is returned either way.
        result.dataObject?.let {
            val irCodeBtnDao = db.irCodeBtnDao()
            it.forEach {ircodebtn->
                irCodeBtnDao.insert(ircodebtn)
            }
        }
        return@withContext result
    }

    suspend fun addIRCodeBtn(irHostId:String, deviceId:String, name:String, orderNumber:String) : BaseResponse<IRCodeBtn> = withContext(Dispatchers.IO) {
        val result = deviceApi.addIRCodeBtn( irHostId , deviceId , name , orderNumber)
        // A created button is stored locally only when the server returns it in dataObject.
        result.dataObject?.let { ircodeBtn->
            val irCodeBtnDao = db.irCodeBtnDao()
            irCodeBtnDao.insert(ircodeBtn)
        }
        return@withContext result
    }

    suspend fun addCenterChildAc(deviceId: String, acInfo:String) : BaseResponse<Boolean> = withContext(Dispatchers.IO) {
            // The stored home id is read at call time and sent along with the parent device id and
            // acInfo.
            return@withContext  deviceApi.addCenterChildAc(SPUtil.getString(SPUtil.HOME_ID), deviceId, acInfo)
    }

    /**
     * Returns the server list of child air conditioners. Nothing is written to the local database
     * here.
     */
    suspend fun fetchCenterChildAcs(deviceId: String) : BaseResponse<List<Device>> = withContext(Dispatchers.IO) {
        return@withContext  deviceApi.centerAcList(deviceId)
    }

    suspend fun deletefetchCenterChildAcs(deviceId: String) {

        // The child list is read before the transaction opens. A null or empty list leads to no
        // deletes.
        val list = deviceDao.getChildDevicesNotFlow(deviceId)

        // All child deletions share one db transaction, so an exception partway through rolls back
        // the rows already deleted.
        db.withTransaction {
            if (list != null) {
                if(list.isNotEmpty()){
                    list.forEach {device->
                        Log.d("deleteDevice: ", 12.toString())
                            deviceDao.delete(device)

                    }
                }
            }
        }
    }

    suspend fun updatefetchCenterACSwitch(deviceId: String, acAction: ACAction) {

        return withContext(Dispatchers.IO) {
            // Stores the Gson JSON of acAction through updateByDeviceId. This is the same DAO call
            // as updateByDeviceId above, but the JSON is built from an ACAction object.
            deviceDao.updateByDeviceId(deviceId,Gson().toJson(acAction))
        }
    }

    suspend fun setCenterACSwitch(gateway: String, device: Device, centerAcCode: String, isOpen: Boolean) : BaseResponse<String> = withContext(Dispatchers.IO) {
        // isOpen maps to the strings "on" and "off", which fill the third argument of
        // getControlIrCmd.
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            if (isOpen) "on" else "off",
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    suspend fun controlCenterAcSwitch(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        switchState: Boolean
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        // olddevice supplies the first MAC and deviceTag pair and device supplies the second. Both
        // must have pushInfoExpand set, or !! throws. switchState true sends "1" and false sends
        // "0".
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axupwr.name,
            if(switchState) "1" else "0"
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun controlCenterACMode(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        mode: Int
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        // The mode is sent as its decimal string, for example 3 becomes "3", with the Axumod
        // command type.
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axumod.name,
            mode.toString()
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun controlCenterACTemp(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        temp: Int
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        // Temperature and wind speed use Axutemp and Axuwdspd with the same pair of MACs and tags,
        // and the value is sent as its decimal string.
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axutemp.name,
            temp.toString()
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun controlCenterACWindSpeed(
        gatewayMac: String,
        olddevice: Device,
        device: Device,
        speed: Int
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        val cmd = HomeMinderAcCommand.getInstance().getControlAcCmd(
            olddevice.zigbeeMac,
            olddevice.pushInfoExpand!!.deviceTag,
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            AcCommandType.Axuwdspd.name,
            speed.toString()
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    suspend fun setCenterACSpeed(gateway: String, device: Device, centerAcCode: String, airSpeed: String) : BaseResponse<String> = withContext(Dispatchers.IO) {
        // airSpeed, temp and mode in the next three methods go into the third argument of
        // getControlIrCmd, the slot that setCenterACSwitch fills with "on" or "off".
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            airSpeed,
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    suspend fun setCenterACTemp(gateway: String, device: Device, centerAcCode: String, temp: String) : BaseResponse<String> = withContext(Dispatchers.IO) {
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            temp,
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    suspend fun setCenterACMode(gateway: String, device: Device, centerAcCode: String, mode: String) : BaseResponse<String> = withContext(Dispatchers.IO) {
        val cmd = HomeMinderCommand.getInstance().getControlIrCmd(
            device.zigbeeMac,
            centerAcCode,
            mode,
        )
        val response = deviceApi.cmdSend(gateway, cmd)
        return@withContext response
    }

    suspend fun controlLightTime(
        gatewayMac: String,
        device: Device,
        time: String
    ):BaseResponse<String> = withContext(Dispatchers.IO){
        // Sends the countdown command type with the time string unchanged. pushInfoExpand must be
        // set, or !! throws.
        val cmd = HomeMinderCommand.getInstance().getControlLightCmd(
            device.zigbeeMac,
            device.pushInfoExpand!!.deviceTag,
            CommandType.countdown.name,
            time
        )
        val response = deviceApi.cmdSend(gatewayMac, cmd)
        return@withContext response
    }

    /**
     * 设置温湿度报警范围
     */
    suspend fun controlTempHumSensorRange(
        gateway: Gateway,
        device: Device,
        tempTop: String,
        tempBottom: String,
        humTop: String,
        humBottom: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // The range command is sent first. The local actions JSON is rewritten only when the
        // response reports success.
        val command = TempHumiSensorCommand.getInstance()
        val method = command.getConfigTempHumRangeCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            tempTop,
            tempBottom,
            humTop,
            humBottom
        )
        val result= deviceApi.cmdSend(gateway.zigbeeMac!!,method)
        if (result.success){
            // The existing actions are parsed, or defaulted when null, and the four alarm limits
            // are overwritten. The JSON is saved back onto device before modifyDeviceAction sends
            // it.
            device.actions = Gson().toJson(
                (Gson().fromJson(device.actions, TempAndHumSensorAction::class.java) ?: TempAndHumSensorAction()).apply {this.tempAlarmTop=tempTop
                    this.tempAlarmGorge=tempBottom
                    this.humidityAlarmGorge=humBottom
                    this.humidityAlarmTop=humTop})
           modifyDeviceAction(device)
        }
        // The method returns the result of the range command, not the result of
        // modifyDeviceAction.
        result
    }

    suspend fun controlDoubleColorTempSwitch(
        gatewayMac: String,
        device: Device,
        open: Boolean
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // doControlDoubleColorTempSwitch receives open before gatewayMac, the reverse of this
        // method's order.
        doControlDoubleColorTempSwitch(device, open, gatewayMac)
    }

    /**
     * 温度
     */
    suspend fun controlDoubleColorTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // controlDoubleColorTemp and controlColorTemp build the same ControlColorTempRequest and
        // send it through ControlColorTempSend inside easyRequest.
        easyRequest { ControlColorTempSend(ControlColorTempRequest(this@DeviceRepo, gatewayMac, device))() }
    }

    /**
     * 色温灯
     */
    suspend fun controlBrightnessColorTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // The brightness variant calls brightnessColorTempCommand with the gateway MAC and the
        // device, inside easyRequest.
        easyRequest { brightnessColorTempCommand(gatewayMac, device) }
    }

    /**
     * 彩色灯
     */
    suspend fun controlColorTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest { ControlColorTempSend(ControlColorTempRequest(this@DeviceRepo, gatewayMac, device))() }
    }

    // 打开温度
    suspend fun openDeobleTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // The open path forwards delayTime to doOpenDeobleTemp, while the close path below sends
        // only the stored duration, colour temperature and brightness.
        doOpenDeobleTemp(gatewayMac, device, delayTime)
    }

    // 关闭温度
    suspend fun closeDeobleTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doCloseDeobleTemp(gatewayMac, device)
    }

    // 重连
    suspend fun reconnectionDevice(
        gatewayMac: String,
        device: Device
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // doReconnectionDevice is called with the gateway MAC and the device on Dispatchers.IO.
        doReconnectionDevice(gatewayMac, device)
    }

    // 遥控器档位
    suspend fun updateRemoteGear(
        deviceId: String,
        gearValue: Int
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // Resolves to a three-argument function that takes deviceApi first, so it is not a call to
        // this member.
        easyRequest { updateRemoteGear(deviceApi, deviceId, gearValue) }
    }

    // 设置延迟时间
    suspend fun settingDelayTime(
        gatewayMac: String,
        device: Device,
        delayTime: Int
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // SettingDelayTimeAction is built with the gateway MAC, the device and the delay, then
        // invoked with the IO scope.
        SettingDelayTimeAction(this@DeviceRepo, gatewayMac, device, delayTime)(this)
    }


    //查询设备延迟时间
    suspend fun queryDevicedelaytime(gatewayMac: String): BaseResponse<DelayedDeviceBean> = withContext(Dispatchers.IO) {
        // Queries delay times by gateway MAC only. No device is passed.
        easyRequest { deviceApi.queryDelayedTime(gatewayMac) }
    }

    suspend fun newcancelSendingDelay(
        gatewayMac: String,
        device: Device
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // NewCancelSendingDelayAction addresses the device through the gateway MAC, unlike
        // cancelSendingDelay, which uses the device id.
        easyRequest { NewCancelSendingDelayAction(this@DeviceRepo, gatewayMac, device).execute() }
    }

    /**
     * These color, lamp, curtain and temperature methods are local reads for one gateway, run on
     * Dispatchers.IO, and return whatever the DAO returns.
     */
    suspend fun fetchAllColorDevices(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDevices(gatewayId)
    }

    suspend fun fetchAllLamps(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllLamps(gatewayId)
    }
    //查询所有窗帘
    suspend fun fetchAllDeviceCurtains(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDeviceCurtains(gatewayId)
    }


    suspend fun fetchAllColorDeviceTemper(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDevicesTemper(gatewayId)
    }
    //色温设备 
    suspend fun fetchAllColorDeviceLamp(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDevicesLamp(gatewayId)
    }


    /**
     *  窗帘
     */
    suspend fun fetchAllcurtainsDevices(gatewayId: String): MutableList<Device> =
        withContext(Dispatchers.IO) {
            // These return MutableList results, read once, so later table changes are not
            // reflected.
            return@withContext deviceDao.getAllCurtainsDevice(gatewayId)
        }

    /**
     *  灯
     */
    suspend fun fetchOffColorDevices(gatewayId: String): MutableList<Device> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getOffDevices(gatewayId)
        }

    suspend fun fetchAllColorHomeDevices(gatewayId: String, roomId: String): MutableList<Device> =
        withContext(Dispatchers.IO) {
            return@withContext deviceDao.getAllHomeDevices(gatewayId, roomId)
        }

    suspend fun groupBindingDevice(device: Device): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            // Resolves to a two-argument function that takes deviceApi, not to this one-argument
            // member.
            return@withContext groupBindingDevice(deviceApi, device)
        }

    suspend fun deleteDeviceGroup(group: Group, device: Device): BaseResponse<Boolean> =
        withContext(Dispatchers.IO) {
            // Takes the first emission of the device's relation Flow and picks the relation whose
            // groupId equals the group's id. If none matches, first throws NoSuchElementException.
            // Only the server is called; the local row is removed separately, for example through
            // deleteRelation.
            return@withContext deviceApi.deleteDeviceGroup(groupDeviceRelationDao.getLocalGroupDeviceRelationDeviceId(device.id).first().first { it.groupId == group.id }.id)
        }

    suspend fun addDeviceSetGroup(device: Device, groupList: String): BaseResponse<Boolean> =
        withContext(Dispatchers.IO) {
            // groupList is sent as one string, unchanged, together with the device id.
            return@withContext deviceApi.addDeviceSetGroup(device.id, groupList)
        }

    suspend fun deviceClearAllGroup(deviceId: String): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.deviceClearAllGroup(deviceId)
        }

    suspend fun deviceClearJointControl(zigbeeMac: String): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.deviceClearJointControl(zigbeeMac)
        }


    suspend fun fetchDeviceClearAllGroup(deviceId: String) {
        // Local only: removes all group relations of the device inside a scene-database
        // transaction.
        scebedb.withTransaction {
            groupDeviceRelationDao.deleteGroupDeviceByDeviceId(deviceId)
        }
    }

    suspend fun deleteRelation(groupDeviceRelationBeanId: String) {
        // Local only: removes one relation row by its own id, not by device id.
        scebedb.withTransaction {
            groupDeviceRelationDao.deleteGroupDeviceById(groupDeviceRelationBeanId)
        }
    }

    suspend fun fetchGroupDeviceRelationBeans(): BaseResponse<List<Group>> =
        withContext(Dispatchers.IO) {
            // fetchGroupDeviceRelationBeans and fetchGroups send the same groupScenes request for
            // the stored home.
            return@withContext deviceApi.groupScenes(SPUtil.getString(SPUtil.HOME_ID))
        }

    suspend fun fetchGroups(): BaseResponse<List<Group>> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.groupScenes(SPUtil.getString(SPUtil.HOME_ID))
        }

    /**
     * 获取联动列表
     * @param gatewayId 网关id
     * @param startDeviceMac 传感器Mac地址
     * @param startProductType 根据控制器形式获取
     */
    suspend fun getLinkageList(
        gatewayId: String, startDeviceMac: String, startProductType: String
    ) = withContext(Dispatchers.IO) {
        // The three filters go to getLinkageList unchanged, and the method returns its response.
        return@withContext deviceApi.getLinkageList(
            gatewayId,
            startDeviceMac,
            startProductType
        )
    }

    suspend fun switchActuationOpenOrClose(deviceId: String, open: Boolean): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            // These three request helpers take the IO scope first, then the device id and a
            // Boolean or time value.
            return@withContext switchActuationOpenOrCloseRequest(this, deviceId, open)
        }

    suspend fun setCardPowerOnDelaySetting(deviceId: String, time: Int): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext setCardPowerOnDelaySettingRequest(this, deviceId, time)
        }

    suspend fun switchRelayOpenOrClose(deviceId: String, open: Boolean): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext switchRelayOpenOrCloseRequest(this, deviceId, open)
        }

    suspend fun deleteLiandongDevice(id: String): BaseResponse<Boolean> =
        withContext(Dispatchers.IO) {
            // DeleteLiandongDevice is built with the repository and the id, then invoked with the
            // IO scope.
            return@withContext DeleteLiandongDevice(this@DeviceRepo, id)(this)
        }

    suspend fun switchorSyncNetWork(
        endId: String, startDeviceId: String, endType: String, mode: String
    ): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // SwitchorSyncNetWorkRequest and SwitchUpdateNetWorkRequest are executed with the IO
        // scope. The customize variant is a plain function that takes the scope first.
        SwitchorSyncNetWorkRequest(this@DeviceRepo, endId, startDeviceId, endType, mode).execute(this)
    }

    suspend fun switchCustomizeNetWork(
        endId: String,
        startDeviceId: String,
        actions: String,
        endType: String,
        mode: String,
        startSwitchState: String
    ): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        switchCustomizeNetWorkRequest(this, endId, startDeviceId, actions, endType, mode, startSwitchState)
    }

    suspend fun switchUpdateNetWork(
        endId: String,
        actions: String, endType: String, id: String, mode: String
    ) = withContext(Dispatchers.IO) {
        SwitchUpdateNetWorkRequest(this@DeviceRepo, endId, actions, endType, id, mode).execute(this)
    }

    suspend fun getInfraredDevice(device: Device): BaseResponse<List<TimedTaskReqDTO>> {
        return withContext(Dispatchers.IO) {
            // infraredDeviceRequest returns the device's timed tasks as TimedTaskReqDTO entries.
            infraredDeviceRequest(this, device)
        }
    }

    suspend fun updateInfraredDevice(
        device: Device,
        number: Int,
        taskInterval: Int,
        repeatTime: Int,
        startTime: String,
        onoff: Boolean,
        model: Int,
        direction: Int,
        speed: Int,
        degrees: Int,
        taskEnable: Int,
    ): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            // The argument order changes for the helper: startTime moves ahead of taskInterval,
            // and taskEnable moves ahead of onoff.
            easyRequest { updateInfraredDevice(deviceApi, device, number, startTime, taskInterval, repeatTime, taskEnable, onoff, model, direction, speed, degrees) }
        }

    suspend fun switchStatusDevice(device: Device, isChecked: Int, number: Int) =
        withContext(Dispatchers.IO) {
            // SwitchStatusDeviceRequest receives isChecked and number in that order and is
            // executed with the IO scope.
            return@withContext SwitchStatusDeviceRequest(this@DeviceRepo, device, isChecked, number).execute(this)
        }

    suspend fun deleteTimedTaskDevice(device: Device, number: Int) =
        withContext(Dispatchers.IO) {
            // Resolves to a function that takes the repository first, so it is not a recursive
            // call to this member.
            return@withContext deleteTimedTaskDevice(this@DeviceRepo, device, number)
        }

    suspend fun getGatewayTimedTask(gateway: Gateway): BaseResponse<List<GatewayTimedTask>> =
        withContext(Dispatchers.IO) {
            // Both gateway timed-task calls use gateway.id, not its MAC.
            return@withContext deviceApi.getGatewayTimedTask(gateway.id)
        }

    suspend fun clearGatewayTimedTask(gateway: Gateway): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            return@withContext deviceApi.clearGatewayTimedTask(gateway.id)
        }

    suspend fun modifyGatewayTimedTaskEnable(id: String, taskEnable: Int) =
        withContext(Dispatchers.IO) {
            // ModifyGatewayTimedTaskEnableAction is executed with the IO scope and returns its
            // response to the caller.
            return@withContext ModifyGatewayTimedTaskEnableAction(this@DeviceRepo, id, taskEnable).execute(this)
        }

    suspend fun setBrightnessPercentageRequest(device: Device, percentage: Int) =
        withContext(Dispatchers.IO) {
            // setBrightnessPercentageDeal receives the device and the percentage unchanged.
            return@withContext setBrightnessPercentageDeal(device, percentage)
        }

    suspend fun setOffLamp(device: Device) = withContext(Dispatchers.IO) {
        // Reuses the low-power curtain switch request with the value "TurnOffRequest" to switch
        // the device off.
        return@withContext SwitchStatus0FAA0E02CurtainRequest(this@DeviceRepo, device, "TurnOffRequest").execute(this)
    }

    suspend fun requestDelayLampInterface(device: Device, delayTime: Int) = withContext(Dispatchers.IO) {
        // The lamp and general delay helpers receive the device and the delay in the same order.
        requestDelayLampInterfaceDeal(device, delayTime)
    }


    suspend fun requestDelayInterface(device: Device, delayTime: Int) = withContext(Dispatchers.IO) {
        requestDelayInterfaceDeal(device, delayTime)
    }

    suspend fun setTypeLamp(device: Device, model: String, index: Int) = withContext(Dispatchers.IO) {
        // setStopTypeLamp below sends the same request with index 0.
        easyRequest { typeLampDeal(this@DeviceRepo, device, index, model) }
    }

    //灯设备设置
    suspend fun setStopTypeLamp(device: Device, model: String) = withContext(Dispatchers.IO) {
        easyRequest { typeLampDeal(this@DeviceRepo, device, 0, model) }
    }


    //开关机
    suspend fun airConditionerSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        // The air-conditioner methods each pass the device and one value to a matching Deal
        // function on Dispatchers.IO. The partner variants use separate Deal functions.
        airConditionerSwitchDeal(device, z)
    }

    //合伙人开关机
    suspend fun airConditioningPartnerSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        airConditioningPartnerSwitchDeal(device, z)
    }


    //型号对比
    suspend fun compareModelNumber(device: Device, code: Int) = withContext(Dispatchers.IO) {
        // code is an Int model code passed unchanged to compareModelNumberDeal.
        compareModelNumberDeal(device, code)
    }


    //模式设定
    suspend fun airConditioningMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        airConditioningModeDeal(device, model)
    }


    //合伙人模式设定
    suspend fun airConditioningPartnerMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        airConditioningPartnerModeDeal(device, model)
    }

    //风速设定
    suspend fun airConditioningWindSpeed(device: Device, model: String) = withContext(Dispatchers.IO) {
        airConditioningWindSpeedDeal(device, model)
    }

    //风速设定
    suspend fun airConditioningPartnerWindSpeed(device: Device, speed: String) = withContext(Dispatchers.IO) {
        airConditioningPartnerWindSpeedDeal(device, speed)
    }


    //温度设定
    suspend fun airAdditionAndSubtraction(device: Device, targetTemperature: Double) = withContext(Dispatchers.IO) {
        // targetTemperature is a Double here, but a String in the partner variant below.
        airAdditionAndSubtractionDeal(device, targetTemperature)
    }

    //合伙人温度设定
    suspend fun airConditioningPartnerAdditionAndSubtraction(device: Device, targetTemperature: String) = withContext(Dispatchers.IO) {
        airConditioningPartnerAdditionAndSubtractionDeal(device, targetTemperature)
    }



    suspend fun updateProperty(device: Device, acCode: Int, brand: String) = withContext(Dispatchers.IO) {
        // Resolves to a five-argument function that takes the API and the DAO, with brand before
        // acCode.
        updateProperty(deviceApi, deviceDao, brand, acCode, device)
    }


    //地暖开关机
    suspend fun floorHeatingSwitch(
        device: Device,
        z: Boolean
    ) = withContext(Dispatchers.IO) {
        // floorHeatingSwitchDeal and floorHeatingTemperatureRequest follow the same pattern. Only
        // the temperature call passes the IO scope.
        floorHeatingSwitchDeal(device, z)
    }

    //地暖温度设定
    suspend fun floorHeatingTemperature(
        device: Device,
        targetTemperature: Double
    ) = withContext(Dispatchers.IO) {
        // targetTemperature is passed to the request as a Double, without conversion.
        floorHeatingTemperatureRequest(this, device, targetTemperature)
    }


    //设置中央空调模式
    suspend fun setCenterAcMode(
        device: Device,
        mode: String,
        acAddress: String,
        zhudeviceId: String
    ) = withContext(Dispatchers.IO) {
        // The request is addressed by zhudeviceId and acAddress, and the mode string is passed
        // unchanged.
        setCenterAcModeRequest(this, zhudeviceId, acAddress, mode)
    }


    //设置中央空调风速
    suspend fun setCenterAcSpeed(
        device: Device,
        speed: String,
        acAddress: String,
        zhudeviceId: String
    ) = withContext(Dispatchers.IO) {
        setCenterAcSpeedRequest(this, zhudeviceId, acAddress, speed)
    }


    //设置中央空调开关
    suspend fun setSwitchOpenorClose(
        device: Device,
        open: Boolean,
        acAddress: String,
        zhudeviceId: String
    ) = withContext(Dispatchers.IO) {
        // The two setSwitchOpenorClose overloads differ only in the type of the fourth parameter,
        // a String id or a Device, and Kotlin picks between them by the static type of that
        // argument.
        switchOpenorCloseRequest(this@DeviceRepo, zhudeviceId, acAddress, open)
    }


    //设置中央空调开关
    suspend fun setSwitchOpenorClose(
        device: Device,
        open: Boolean,
        acAddress: String,
        mdevice: Device
    ) = withContext(Dispatchers.IO) {
        // The device parameter is not used; the command goes to mdevice.
        switchOpenorCloseDeviceRequest(this@DeviceRepo, mdevice, acAddress, open)
    }

    //设置中央空调温度
    suspend fun setCenterAcTemperature(
        device: Device,
        acAddress: String,
        tem: String
    ) = withContext(Dispatchers.IO) {
        // The two setCenterAcTemperature overloads differ in the type of the first parameter,
        // Device or String id, and each builds its own request class.
        SetCenterAcTemperatureRequest(this@DeviceRepo, device, acAddress, tem)(this)
    }


    //设置中央空调温度
    suspend fun setCenterAcTemperature(
        zhudeviceId: String,
        acAddress: String,
        tem: String
    ) = withContext(Dispatchers.IO) {
        SetCenterAcTemperatureByIdRequest(this@DeviceRepo, zhudeviceId, acAddress, tem)(this)
    }

    //设置中央空调同步
    suspend fun setSynchroCenterAc(
        mDevice: Device
    ) = withContext(Dispatchers.IO) {
        // synchroCenterAcRequest receives the repository and the device to synchronize.
        synchroCenterAcRequest(this@DeviceRepo, mDevice)
    }

    //人体触发感应
    suspend fun setDeviceHumanInfrareTime(
        device: Device,
        time: Int
    ) = withContext(Dispatchers.IO) {
        // SetDeviceHumanInfrareTimeRequest is invoked with the IO scope, and time is passed
        // unchanged.
        SetDeviceHumanInfrareTimeRequest(this@DeviceRepo, device, time)(this)
    }


    //新风开关
    suspend fun freshAirSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        // The fresh-air switch and mode helpers take the IO scope first, then the device and the
        // value.
        freshAirSwitchRequest(this, device, z)
    }


    //新风模式
    suspend fun freshAirMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        freshAirModeRequest(this, device, model)
    }


    //设备同步
    suspend fun synchronizationDevice(device: Device) = withContext(Dispatchers.IO) {
        // SynchronizationDeviceAction is executed with the IO scope and returns its response.
        SynchronizationDeviceAction(this@DeviceRepo, device).execute(this)
    }

    suspend fun fetchSmartWifiBedRelation(device: Device) = withContext(Dispatchers.IO) {
        // These bed-relation methods delegate to Deal functions with the bed entity and, when
        // needed, the linked scene.
        fetchSmartWifiBedRelationDeal(device)
    }

    suspend fun addRelationshipBed(device: Device, bed: BedRelationEntity,scene: Scene) = withContext(Dispatchers.IO) {
        addRelationshipBedDeal(device, bed, scene)
    }
    suspend fun updRelationshipBed(bed: BedRelationEntity,scene: Scene) = withContext(Dispatchers.IO) {
        updRelationshipBedDeal(bed, scene)
    }
    suspend fun deleteRelationshipBed(bed: BedRelationEntity) = withContext(Dispatchers.IO) {
        // DeleteRelationshipBed is built with the repository and the bed entity, then invoked with
        // the IO scope.
        DeleteRelationshipBed(this@DeviceRepo, bed)(this)
    }

    /**
     * Not suspend. It returns the DAO Flow for a device matched by gateway and room.
     */
    fun fetchGatewayHomeRoom(gatewayId: String,roomId: String): Flow<Device> {

        return deviceDao.getGatewayHomeRoomDevice(gatewayId,roomId)
    }

    //查询设备分类
    suspend fun getDeviceProduct() = deviceApi.getDeviceProduct()

    //语音配置设备
    suspend fun toConfigureVoiceDevice(device: Device,endDevice:Device,type: String) = withContext(Dispatchers.IO) {
        // Resolves to a function that takes the repository, the device, type and endDevice, in
        // that order, so the last two are swapped relative to this method.
        toConfigureVoiceDevice(this@DeviceRepo, device, type, endDevice)
    }

    //语音配置虚拟设备
    suspend fun solVoiceAddVirtual(device: Device,endDevice:Device,type: String) = withContext(Dispatchers.IO) {
        // SolVoiceAddVirtualAction takes endDevice before type, matching this method's order.
        SolVoiceAddVirtualAction(this@DeviceRepo, device, endDevice, type)(this)
    }

    //语音配置虚拟组
    suspend fun solVoiceAddVirtualGroup(device: Device,endGroup:Group,type: String) = withContext(Dispatchers.IO) {
        // The group variant passes the IO scope first, then the device, the group and the type.
        solVoiceAddVirtualGroupRequest(this, device, endGroup, type)
    }
    //修改语音配置设备
    suspend fun updToConfigureVoiceDevice(device: Device,endDevice:Device,voiceVirtual: VoiceVirtual,type: String) = withContext(Dispatchers.IO) {
        // Resolves to an overload that takes voiceVirtual first. This member expects a Device
        // first, so the call is not recursive.
        updToConfigureVoiceDevice(voiceVirtual, device, endDevice, type)
    }
    //修改语音配置组
    suspend fun updToConfigureVoiceGroup(device: Device,endGroup:Group,voiceVirtual: VoiceVirtual,type: String) = withContext(Dispatchers.IO) {
        updToConfigureVoiceGroup(voiceVirtual, device, endGroup, type)
    }

    //语音设置查询
    suspend fun getSolVoiceVirtualDevice(voiceId:String) = withContext(Dispatchers.IO) {
        // Both voice queries resolve to two-argument functions that take deviceApi and the voice
        // id.
        getSolVoiceVirtualDevice(deviceApi, voiceId)
    }
    suspend fun getSolVoiceSceneList(voiceId:String) = withContext(Dispatchers.IO) {
        getSolVoiceSceneList(deviceApi, voiceId)
    }
    //语音删除
    suspend fun deleteSolVoiceDelVirtualDevice(id: String) = withContext(Dispatchers.IO) {
        // Resolves to a function that takes the repository, not to this one-argument member.
        deleteSolVoiceDelVirtualDevice(this@DeviceRepo, id)
    }

    //合伙人开关机
    suspend fun voiceAirConditioningPartnerSwitch(device: Device, z: Boolean) = withContext(Dispatchers.IO) {
        // The voice partner requests are built with the repository and invoked with the IO scope.
        // The temperature variant calls a function that takes deviceApi.
        VoiceAirConditioningPartnerSwitchRequest(this@DeviceRepo, device, z)(this)
    }
    //合伙人模式设定
    suspend fun voiceAirConditioningPartnerMode(device: Device, model: String) = withContext(Dispatchers.IO) {
        VoiceAirConditioningPartnerModeRequest(this@DeviceRepo, device, model)(this)
    }
    //风速设定
    suspend fun voiceAirConditioningPartnerWindSpeed(device: Device, speed: String) = withContext(Dispatchers.IO) {
        VoiceAirConditioningPartnerWindSpeedRequest(this@DeviceRepo, device, speed)(this)
    }

    //合伙人温度设定
    suspend fun voiceAirConditioningPartnerAdditionAndSubtraction(device: Device, targetTemperature: String) = withContext(Dispatchers.IO) {
        // targetTemperature is passed as a string, unchanged, to the deviceApi-based function.
        voiceAirConditioningPartnerAdditionAndSubtraction(deviceApi, device, targetTemperature)
    }


    //配置语音中控
    suspend fun addVoiceRelation(startDevice: Device,endDevice: Device) = withContext(Dispatchers.IO) {
        // addVoiceRelationDeal receives the start and end devices in the same order as this
        // method.
        addVoiceRelationDeal(startDevice, endDevice)
    }

    //配置语音红外
    suspend fun addVoiceOrInfraredRelation(startDevice: Device,endDevice: Device,zhuDevice: Device) = withContext(Dispatchers.IO) {
        // zhuDevice is passed before endDevice, the reverse of this method's parameter order.
        addVoiceOrInfraredRelationDeal(startDevice, zhuDevice, endDevice)
    }

    //语音场景配置
    suspend fun solVoiceAddScene(device: Device, sceneId: String, number: String) = withContext(Dispatchers.IO) {
        // SolVoiceAddSceneAction receives the scene id and number unchanged and is invoked with
        // the IO scope.
        SolVoiceAddSceneAction(this@DeviceRepo, device, sceneId, number)(this)
    }

    //语音删除场景
    suspend fun deleteSolVoiceDelScene(id: String) = withContext(Dispatchers.IO) {
        DeleteSolVoiceDelScene(this@DeviceRepo, id)(this)
    }
    //语音修改场景
    suspend fun updSolVoicePutScene(voiceScene: VoiceScene,device: Device, sceneId: String, number: String) = withContext(Dispatchers.IO) {
        // updSolVoicePutSceneDeal receives the existing voiceScene first, then the device, the
        // scene id and the number.
        updSolVoicePutSceneDeal(voiceScene, device, sceneId, number)
    }

    //删除语音重置设备
    suspend fun delVoiceReset(voiceId: String) = withContext(Dispatchers.IO) {
        // Calls the API directly without easyRequest, so the response or any exception goes
        // straight to the caller.
        deviceApi.delVoiceReset(voiceId)
    }

}
