/*
 * Holds the object the editor is working on and passes work on to other services. SceneRepo
 * handles scene saves and air-conditioner commands, and AutoSceneRepo handles automation saves.
 * DeviceService and MusicBgService are looked up through ARouter on every call. Look-ups by id
 * give null for a null id, and fetchDevice and fetchGateway also turn a thrown error into null.
 */
package com.torbenix.module_scene.ui.scene

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.repo.AutoSceneRepo
import com.torbenix.module_scene.repo.GroupRepo
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.MusicBgState
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_device.service.MusicBgService
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

import pers.dpal.common.net.BaseResponse

/**
 * The scene editor's state, shared by SceneActivity and its two fragments: the scene (types 0 and
 * 1) or automation (types 2 and 3) being edited and its actions, plus the look-ups and commands
 * the action rows need.
 */
class SceneViewModel : ViewModel() {
    private val sceneRepo = SceneRepo.INSTANCE
    private val autoSceneRepo = AutoSceneRepo.INSTANCE

    /** 0 scene, 1 combined scene, 2 automation, 3 remote automation. */
    var sceneType = 0
    var scene: Scene? = null
        /**
         * Renames the property's JVM getter so it does not clash with the getScene function below.
         */
        @JvmName("sceneValue") get
    var autoScene: AutoScene? = null
    var smartExecuteDevices: MutableList<SmartExecuteDevice>? = null

    fun getScene() = scene

    /**
     * Looked up again on each call, so no service reference is kept in the view model.
     */
    private fun deviceService() = ARouter.getInstance().navigation(DeviceService::class.java)

    suspend fun fetchDevice(deviceId: String?): Device? =
        deviceId?.let { runCatching { deviceService().fetchDevice(it) }.getOrNull() }

    /**
     * Takes the first value the local group flow emits, or null if the flow ends without one.
     */
    suspend fun fetchGroup(groupId: String?): Group? =
        groupId?.let { GroupRepo.INSTANCE.fetchLocalGroup(it).firstOrNull() }

    suspend fun fetchGateway(gatewayId: String?): Gateway? =
        gatewayId?.let { runCatching { deviceService().fetchGateway(it) }.getOrNull() }

    suspend fun fetchMusicBgState(deviceId: String): Flow<MusicBgState> =
        ARouter.getInstance().navigation(MusicBgService::class.java).fetchMusicBgState(deviceId)

    suspend fun fetchDeviceSwitchCmd(device: Device, state: Boolean): String? =
        deviceService().fetchDeviceSwitchCmd(device, state)

    /**
     * Turns a null command into an empty string, so callers can test isNotEmpty.
     */
    suspend fun fetchDeviceControlCmd(device: Device, state: Boolean): String =
        fetchDeviceSwitchCmd(device, state) ?: ""

    suspend fun fetchNewDeviceControlCmd(device: Device, state: Boolean): BaseResponse<String> =
        sceneRepo.airConditionerSwitch(device, state)

    suspend fun airConditioningPartnerOff(device: Device, state: Boolean): BaseResponse<String> =
        sceneRepo.airConditioningPartnerOff(device, state)

    suspend fun fetchNewCenterDeviceControlCmd(device: Device, centralAc: Device, state: Boolean): BaseResponse<String> =
        sceneRepo.centerAirConditionerSwitch(device, centralAc, state)

    /** Switches the real device of a tapped action row now, through its gateway. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun deviceSwitch(cmd: String, device: Device, name: String, isGroup: Boolean) {
        // The command text only decides whether the call happens; what runs is the device object
        // itself.
        if (cmd.isNotEmpty()) deviceService().executeDevice(device)
    }

    suspend fun addScene(scene: Scene) = sceneRepo.addScene(scene)

    suspend fun modifyScene(scene: Scene) = sceneRepo.modifyScene(scene)

    suspend fun addAuto(autoScene: AutoScene) = autoSceneRepo.addAuto(autoScene)

    suspend fun modifyAuto(autoScene: AutoScene) = autoSceneRepo.modifyAuto(autoScene)
}
