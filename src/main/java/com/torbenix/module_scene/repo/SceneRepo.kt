/*
 * SceneRepo keeps the current home's scenes in a Room database and keeps them in step with a
 * remote scene API. Reads return Room flows keyed by the home id held in SPUtil. Writes go to the
 * server first and change local rows only when the response succeeds. Adding or editing a scene
 * then programs the gateway: one SCENE_CONFIGURE command, then one SCENE_LOAD per action, so that
 * a later SCENE_TRIGGER with the same scene code replays them. Public suspend methods switch to
 * Dispatchers.IO and hand off to private *Block functions; a lazy singleton provides the one
 * instance.
 */
package com.torbenix.module_scene.repo

import androidx.room.withTransaction
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.net.SceneRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.SPUtil.HOME_ID

/**
 * 处理场景相关信息
 */
class SceneRepo private constructor() {
    /**
     * Both DAOs come from this one database, so db.withTransaction covers the writes made through
     * sceneDao.
     */
    private val db = SceneDatabase.getInstance(AppHelper.context)
    private val sceneDao = db.sceneDao()
    private val autoSceneDao = db.autoSceneDao()
    internal val sceneApi = SceneRetrofitClient.apiService

    /**
     * 获取常用场景
     */
    fun fetchCommonScene(): Flow<List<Scene>> {
        // The home id is read once, when the method is called, so the returned flow stays bound to
        // that home until the method is called again.
        return sceneDao.getCommonScenes(SPUtil.getString(HOME_ID))
    }

    /**
     * 获取常用场景
     */
    suspend fun commFetchCommonScene(): Flow<List<Scene>> {
        // Only the Flow is created on IO; its query runs when the flow is collected.
        return withContext(Dispatchers.IO) {
            sceneDao.getCommonScenes(SPUtil.getString(HOME_ID))
        }
    }

    /**
     * 获取本地相关场景
     */
    fun fetchLocalScenes(): Flow<List<Scene>> {
        return sceneDao.getLocalScenes(SPUtil.getString(HOME_ID))
    }

    /**
     * 获取本地相关场景
     */
    fun fetchLocalScene(sceneId: String): Flow<Scene?> {
        return sceneDao.getScene(sceneId)
    }

    /**
     * 获取本地相关场景
     */
    private fun fetchLocalNotScene(sceneId: String): Scene? {
        return sceneDao.getNotScene(sceneId)
    }

    /**
     * 根据场景Name获取Scene
     */
    suspend fun fetchSceneByName(name: String): Flow<Scene?> {
        // The lookup is narrowed by the current home id and by the zigbee MAC of the locally
        // stored gateway.
        val homeId = SPUtil.getString(HOME_ID)
        val gateway =
            ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()
        return sceneDao.getSceneByName(name, homeId, gateway?.zigbeeMac ?: "")
    }


    /**
     * 获取当前家庭的网关; with none stored it throws, so the caller's flow emits nothing.
     */
    suspend fun getGateway(): Gateway = withContext(Dispatchers.IO) {
        ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()
            ?: throw IllegalStateException("no gateway in home " + SPUtil.getString(HOME_ID))
    }

    /**
     * 更新场景
     */
    suspend fun updateSceneWithoutDeal(scenes: List<Scene>?) {
        // All updates commit together, so a failure part-way rolls back the earlier ones; a null
        // list commits nothing.
        db.withTransaction {
            scenes?.forEach {
                sceneDao.updateSceneWithoutDeal(it)
            }
        }
    }

    /**
     * 更新场景
     */
    fun updateSceneWithout(scene: Scene?) {
        // A null scene throws NullPointerException before the database is touched, and the update
        // runs on the caller's thread.
        sceneDao.updateSceneWithoutDeal(scene!!)
    }

    /**
     * 获取所有场景
     */
    suspend fun fetchScenes(): BaseResponse<List<Scene>> {
        return withContext(Dispatchers.IO) {
            fetchScenesBlock()
        }
    }

    /**
     * 清空并保存场景
     */
    suspend fun fetchScene(scenes: List<Scene>?) {
        // The delete and the inserts share one transaction, so a failed insert restores the old
        // rows. A null list still runs deleteAll and inserts nothing.
        db.withTransaction {
            sceneDao.deleteAll()
            scenes?.forEach {
                sceneDao.insertScene(it)
            }
        }
    }


    /**
     * 设置常用场景
     */
    suspend fun setCommonScenes(scene: Scene): BaseResponse<Scene> {
        return withContext(Dispatchers.IO) {
            setCommonScenesBlock(scene)
        }
    }

    /**
     * 添加场景
     */
    suspend fun addScene(scene: Scene): BaseResponse<Scene> {
        return withContext(Dispatchers.IO) {
            addSceneBlock(scene)
        }
    }

    /**
     * 编辑场景
     */
    suspend fun modifyScene(scene: Scene): BaseResponse<Scene> {
        return withContext(Dispatchers.IO) {
            modifySceneBlock(scene)
        }
    }

    /**
     * 删除场景
     */
    suspend fun deleteScene(scene: Scene): BaseResponse<Boolean> {
        return withContext(Dispatchers.IO) {
            deleteSceneBlock(scene)
        }
    }

    /**
     * 执行场景
     */
    suspend fun executeScene(scene: Scene): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            executeSceneBlock(scene)
        }
    }
    /**
     * 场景设置
     */
    private suspend fun configScene(scene: Scene,type:String): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            configSceneBlock(scene,type)
        }
    }

    /**
     * 场景配置
     */
    private suspend fun setSceneCmd(
        gatewayMac: String,
        scene: Scene,
        orderNumber: String,
        cmdCount: String,
        executeDevice:SmartExecuteDevice
    ): BaseResponse<String>{
        return withContext(Dispatchers.IO) {
            // setSceneCmd takes orderNumber before cmdCount, while setSceneCmdBlock takes cmdCount
            // first; the arguments here are swapped to match, so keep both orders in step when
            // editing.
            setSceneCmdBlock(gatewayMac,scene,cmdCount,orderNumber,executeDevice)
        }
    }

    private suspend fun fetchScenesBlock(): BaseResponse<List<Scene>> {
        val response = sceneApi.fetchScenes(SPUtil.getString(HOME_ID))
        // Only a successful answer replaces the local scenes.
        if (response.success) fetchScene(response.dataObject)
        return response
    }

    private suspend fun setCommonScenesBlock(scene: Scene): BaseResponse<Scene> {
        // The server action follows isShow: 1 sends "add" and any other value sends "delete", so
        // callers set isShow before calling.
        val response = sceneApi.setCommonScene(scene.id, scene.sceneType, if (scene.isShow == 1) "add" else "delete")
        if (response.success) sceneDao.updateSceneWithoutDeal(scene)
        return response
    }

    private suspend fun addSceneBlock(scene: Scene): BaseResponse<Scene> {
        // Before upload, the scene is stamped with the local gateway's zigbee MAC (null when no
        // gateway is stored) and the current home id.
        val gateway = ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()
        scene.gatewayMac = gateway?.zigbeeMac
        scene.homeId = SPUtil.getString(HOME_ID)
        return saveSceneBlock(sceneApi.addScene(scene), "add")
    }

    private suspend fun modifySceneBlock(scene: Scene): BaseResponse<Scene> =
        saveSceneBlock(sceneApi.modifyScene(scene), "modify")

    /**
     * Keeps the scene the server saved and loads it into the gateway; a failed load fails the save.
     */
    private suspend fun saveSceneBlock(response: BaseResponse<Scene>, type: String): BaseResponse<Scene> {
        val saved = response.dataObject
        if (!response.success || saved == null) return response
        // The server's copy is stored before the gateway is configured, so it stays saved locally
        // even when configuration fails.
        sceneDao.insertScene(saved)
        val config = configScene(saved, type)
        if (!config.success) {
            // The server response is changed in place. For example, if the server save succeeds
            // but a gateway load fails, the caller gets success false with the gateway's message,
            // while the scene is still saved on the server and locally.
            response.success = false
            response.msg = config.msg
        }
        return response
    }

    private suspend fun deleteSceneBlock(scene: Scene): BaseResponse<Boolean> {
        // The local row is removed only after the server confirms the delete.
        val response = sceneApi.deleteScene(scene.id)
        if (response.success) sceneDao.delete(scene)
        return response
    }

    /**
     * The gateway replays the loads stored under the scene's code.
     */
    private suspend fun executeSceneBlock(scene: Scene): BaseResponse<String> {
        // sceneNumber is the scene's code, the same number used by the configure and load
        // commands, so the gateway can match the trigger to the stored loads.
        val actions = hashMapOf("sceneNumber" to scene.code.toString())
        val map = hashMapOf("controlType" to "SCENE_TRIGGER", "gatewayMac" to (scene.gatewayMac ?: ""), "actions" to actions)
        // controlParam is serialized to a JSON string inside the outer map, not sent as a nested
        // object.
        return sceneApi.cmdDeal(hashMapOf("deviceType" to "SCENE", "purpose" to "CONTROL", "controlParam" to Gson().toJson(map)))
    }

    /**
     * Tells the gateway how many loads the scene has, then sends each action (parents before their
     * children) as one load, 300 ms apart, with orderNumber counting from 1.
     */
    @Suppress("UNUSED_PARAMETER")
    private suspend fun configSceneBlock(scene: Scene, type: String): BaseResponse<String> {
        // Without a gateway MAC, nothing is sent and a fresh BaseResponse carrying only this
        // message is returned.
        val gatewayMac = scene.gatewayMac ?: return BaseResponse<String>().apply { msg = "no gateway" }
        // An empty state string means no actions, so cmdCount is "0" and only the configure
        // command is sent.
        val executeDevices: List<SmartExecuteDevice> = if (scene.executeDeviceState.isEmpty()) listOf() else
            Gson().fromJson(scene.executeDeviceState, object : TypeToken<List<SmartExecuteDevice>>() {}.type)
        val all = ArrayList<SmartExecuteDevice>()
        // Actions are flattened one level deep, each parent followed by its children. For example,
        // A with children A1 and A2, then B, gives [A, A1, A2, B] and cmdCount "4".
        executeDevices.forEach {
            all.add(it)
            it.childExecuteDevices?.let { children -> all.addAll(children) }
        }
        // A daily time "h:m" runs the scene by itself; "FF" means none.
        val time = scene.fixedTime?.takeIf { it.contains(":") }?.split(":")
        val config = hashMapOf("sceneNumber" to scene.code.toString(), "cmdCount" to all.size.toString(),
            "hour" to (time?.get(0) ?: "FF"), "minute" to (time?.get(1) ?: "FF"), "first" to (scene.first ?: "00"))
        val map = hashMapOf("controlType" to "SCENE_CONFIGURE", "gatewayMac" to gatewayMac, "actions" to config)
        var response = sceneApi.cmdDeal(hashMapOf("deviceType" to "SCENE", "purpose" to "CONTROL", "controlParam" to Gson().toJson(map)))
        // Each load is sent only if the previous command succeeded, and every load, including the
        // first, waits 300 ms. If load 2 of 3 fails, its response is returned and load 3 is never
        // sent; otherwise the last load's response is returned.
        all.forEachIndexed { index, executeDevice ->
            if (!response.success) return response
            delay(300L)
            response = setSceneCmd(gatewayMac, scene, (index + 1).toString(), all.size.toString(), executeDevice)
        }
        return response
    }

    private suspend fun setSceneCmdBlock(gatewayMac: String, scene: Scene, cmdCount: String, orderNumber: String,
                                         executeDevice: SmartExecuteDevice): BaseResponse<String> {
        // Delay in whole seconds: minute "2" and second "5" give 125.
        val minute = executeDevice.deleyTimeMinute?.toIntOrNull() ?: 0
        val second = executeDevice.deleyTimeSecond?.toIntOrNull() ?: 0
        // A non-numeric or null minute or second counts as 0, and a null cmd is sent as an empty
        // loadCmd.
        val actions = hashMapOf("sceneNumber" to scene.code.toString(), "cmdCount" to cmdCount, "orderNumber" to orderNumber,
            "loadCmd" to (executeDevice.cmd ?: ""), "timeExpand" to (minute * 60 + second).toString())
        val map = hashMapOf("controlType" to "SCENE_LOAD", "gatewayMac" to gatewayMac, "actions" to actions)
        return sceneApi.cmdDeal(hashMapOf("deviceType" to "SCENE", "purpose" to "CONTROL", "controlParam" to Gson().toJson(map)))
    }

    //region 空调场景点击配置一些方法

    suspend fun airConditionerSwitch(device: Device, isOn: Boolean): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // The request runs on IO, and this repository is handed to the shared request
            // function.
            airConditionerSwitchRequest(this@SceneRepo, device, isOn)
        }
    }

    suspend fun airConditioningPartnerAll(
        device: Device?,
        mode: String?,
        fanSpeed: String?,
        temp: String?
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // Any null argument throws NullPointerException inside withContext, and it reaches the
            // caller. Note that temp is passed before fanSpeed, the reverse of this method's
            // parameter order.
            airConditioningPartnerAllRequest(this@SceneRepo, device!!, mode!!, temp!!, fanSpeed!!)
        }
    }

    suspend fun airConditioningPartnerOff(device: Device?, isOn: Boolean): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            airConditioningPartnerOffRequest(this@SceneRepo, device!!, isOn)
        }
    }

    suspend fun centerAirConditionerSwitch(
        device: Device,
        mDevice: Device,
        isOn: Boolean
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // mDevice is passed before device, the reverse of this method's parameter order.
            centerAirConditionerSwitch(this@SceneRepo, mDevice, device, isOn)
        }
    }

    suspend fun centerAirConditionerSwitchOrModeOrSpeed(
        device: Device,
        mDevice: Device,
        mode: String,
        speed: String,
        temp: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            // As in centerAirConditionerSwitch, mDevice is passed before device.
            centerAirConditionerSwitchOrModeOrSpeed(this@SceneRepo, mDevice, device, mode, speed, temp)
        }
    }

    suspend fun airConditioningMode(device: Device, model: String): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            airConditioningModeRequest(this@SceneRepo, device, model)
        }
    }

    suspend fun airConditioningWindSpeed(device: Device, model: String): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            airConditioningWindSpeed(this@SceneRepo, device, model)
        }
    }

    suspend fun airAdditionAndSubtraction(
        device: Device,
        targetTemperature: Double
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            easyRequest {
                // The request targets the device by id and carries a SetTemperatureRequest whose
                // actions hold only the target temperature; easyRequest yields the result.
                val param = JcSwitchEntity()
                param.deviceId = device.id
                param.purpose = "GET"
                val controlParamBean = ControlParamBean()
                val actions = Actions()
                actions.targetTemperature = targetTemperature
                controlParamBean.controlType = "SetTemperatureRequest"
                controlParamBean.actions = actions
                param.controlParam = controlParamBean
                sceneApi.cmdDeviceDeal(param)
            }
        }
    }
    //endregion

    /**
     * 删除该家庭下的所有场景
     */
    suspend fun deleteLocalScene(homeId: String){
        // Unlike the fetch methods, this does not switch to Dispatchers.IO itself.
        sceneDao.deleteHomeIdAll(homeId)
    }

    /**
     * 删除该家庭下的所有自动场景
     */
    suspend fun deleteAutoScene(homeId: String){
        autoSceneDao.deleteHomeIdAll(homeId)
    }

    companion object {
        /**
         * The first access to INSTANCE opens the database and builds the API client. SYNCHRONIZED
         * makes concurrent first callers share that one instance, and the private constructor
         * leaves INSTANCE as the only way to get one.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SceneRepo() }
    }
}
