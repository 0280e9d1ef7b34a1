/*
 * Backs the index screen by loading homes, gateways, rooms, scenes, groups, geofencing areas and
 * devices. Most loaders return a cold flow that calls its repository only when collected, and
 * those flows read the current user or home id from SPUtil at that moment. fetchHomes also
 * replaces the locally saved gateways and the MQTT subscriptions, so it should run before anything
 * that reads stored gateways, such as fetchGateway, fetchGeofencing or fetchOpenDevices. Device,
 * room and scene lookups and executions are delegated to services resolved through ARouter when
 * the view model is built.
 */
package com.torbenix.kshome.ui.index

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.repo.UserUnreadMsgRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.module_scene.repo.GeofencingRepo
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.ProdInfor
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_home.service.HomeService
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.service_scene.service.SceneService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import pers.dpal.common.util.SPUtil

class IndexViewModel : ViewModel() {

    private val homeRepo = HomeRepo.INSTANCE
    private val sceneRepo = SceneRepo.INSTANCE
    private val groupRepo = GroupRepo.INSTANCE
    private val geofencingRepo = GeofencingRepo.INSTANCE
    private val roomRepo = RoomRepo.INSTANCE
    private val gatewayRepo = GatewayRepo.INSTANCE
    private val deviceRepo = DeviceRepo.INSTANCE

    private val userUnreadMsgRepo = UserUnreadMsgRepo.INSTANCE

    /**
     * 跨模块通信
     */
    private var deviceService: DeviceService = ARouter.getInstance()
        .navigation(DeviceService::class.java)

    /**
     * Resolved once at construction, like the other service fields, and reused by every call that
     * goes through it.
     */
    private var homeService: HomeService = ARouter.getInstance()
        .navigation(HomeService::class.java)

    private var sceneService: SceneService = ARouter.getInstance()
        .navigation(SceneService::class.java)

    /**
     * 获取所有家庭
     */
    fun fetchHomes() = flow {
        // The response is emitted whatever its outcome; only a successful response with non-null
        // data triggers the rebuild below.
        val res = homeRepo.fetchHomes(SPUtil.getString(SPUtil.USER_ID))

        if (res.success && res.dataObject != null) {

            // Stored gateways and every MQTT subscription are cleared before repopulating, so only
            // gateways in the latest response stay saved and subscribed.
            gatewayRepo.deletefetchGateway()

            MqttManager.getInstance().clearSubscribe()
            res.dataObject?.forEach { home ->
                home.gatewayList?.forEach { gateway ->

                    if (gateway.prodInformation == null) {
                        // A gateway without product information gets an empty ProdInfor with an
                        // empty function list before it is saved, so the stored record never
                        // carries null there.
                        val pro = ProdInfor()
                        pro.prodFunction = ArrayList()
                        gateway.prodInformation = pro
                    }
                    gatewayRepo.saveGateway(gateway)
                }
                // Every home's gateways are saved, but only homes whose relation value is 0 get
                // subscriptions. For a gateway with zigbeeMac "M", the topics are "M", "M_Fhwise"
                // and the wildcard "zyzn/api/device/M/#".
                if (home.appUserHomeRelation == 0) {
                    home.gatewayList?.forEach { gateway ->
                        MqttManager.getInstance().subscribeTopic(gateway.zigbeeMac!!)
                        MqttManager.getInstance()
                            .subscribeTopic("${gateway.zigbeeMac!!}_Fhwise")
                        MqttManager.getInstance()
                            .subscribeTopic("zyzn/api/device/${gateway.zigbeeMac!!}/#")
                    }
                }
            }
        }
        emit(res)
    }

    /**
     * 获取本地当前家庭
     */
    fun fetchCurrentHome() = homeRepo.fetchLocalHome(SPUtil.getString(SPUtil.HOME_ID))

    fun fetchAllHome() = homeRepo.fetchLocalAllHome(SPUtil.getString(SPUtil.USER_ID))

    /**
     * 获取本地家庭的网关
     */
    fun fetchGateway() = gatewayRepo.fetchLocalHomeGateway(SPUtil.getString(SPUtil.HOME_ID))

    /**
     * 获取房间
     */
    suspend fun fetchRooms() = flow {
        emit(roomRepo.fetchRooms(SPUtil.getString(SPUtil.HOME_ID)))
    }

    suspend fun fetchUnreadMsgCount(messageType: String) = flow { emit(userUnreadMsgRepo.fetchUnreadMsgCount(messageType)) }

    /**
     * 获取房间
     */
    suspend fun fetchRooms(homeId: String) = flow {
        emit(roomRepo.fetchRooms(homeId))
    }

    /**
     * 获取场景
     */
    fun fetchScenes() = flow {
        emit(sceneRepo.fetchScenes())
    }

    /**
     * 获取支持的product
     */
    fun getDeviceProduct() = flow {
        emit(deviceRepo.getDeviceProduct())
    }

    /**
     * 获取分组
     */
    fun fetchGroups() = flow {
        emit(groupRepo.fetchGroups())
    }

    /**
     *  获取区域
     */
    fun fetchGeofencing() = flow {
        // The current home's gateway id scopes the geofencing request.
        val gateway =
            gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))
        emit(geofencingRepo.fetchGeofencing(gateway!!.id))
    }

    /**
     * 获取设备
     */
    suspend fun fetchDevices() = withContext(Dispatchers.IO) {
        deviceRepo.fetchAllDevices()
    }

    /**
     * 获取某家庭下的设备
     */
    suspend fun fetchDevicesZigbee(homeId: String) = withContext(Dispatchers.IO) {
        deviceRepo.fetchAllDevices(homeId)
    }

    /**
     * 获取当前家庭有开关功能的设备
     */
    fun fetchOpenDevices() = flow {
        val gateway =
            gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))
        // With no gateway for the current home an empty id is passed; each value of the repository
        // flow is re-emitted unchanged.
        deviceRepo.fetchOpenSwitchDevices(gateway?.id ?: "").collect {
            emit(it)
        }
    }

    fun setProtection(gateway: Gateway) = flow {
        emit(gatewayRepo.setGatewayProtection(gateway))
    }

    suspend fun findDevices(name: String) = deviceService.findDevices(name)

    suspend fun getAllRoom() = homeService.fetchLocalRooms()

    /**
     * Narrows the name search to one room.
     */
    suspend fun findDevices(name: String, roomId: String) =
        deviceService.findDevices(name, roomId)

    suspend fun executeDevice(device: Device) {
        deviceService.executeDevice(device)
    }

    suspend fun findScene(name: String) = sceneService.findScene(name)


    suspend fun executeScene(scene: Scene) {
        sceneService.executeScene(scene)
    }

    var postion = -1

    /**
     * Unlike getAllRoom, this resolves HomeService on every call and yields null if navigation
     * returns null.
     */
    suspend fun fetchLocalRooms() = ARouter.getInstance().navigation(
        HomeService::class.java
    )?.flowLocalRooms()
}
