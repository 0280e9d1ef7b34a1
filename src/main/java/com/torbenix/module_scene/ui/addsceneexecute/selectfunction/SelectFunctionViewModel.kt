/*
 * Gives the function-list pages device, gateway and command look-ups and builds the actions they
 * save. Device and group actions start from SceneUtil and can carry a gear; gateway arm, disarm
 * and sound actions are built directly by gatewayExecute. The view model's own gateway, fetched
 * once in the background, is the fallback when a device has no gateway of its own.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.module_scene.util.SceneUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.MusicBgState
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_device.service.MusicBgService
import com.torbenix.service_scene.db.entity.Group

import kotlinx.coroutines.flow.Flow

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse

/**
 * Look-ups and command fetchers of the on/off and gateway function lists, and the actions they
 * return.
 */
class SelectFunctionViewModel : ViewModel() {
    private val sceneRepo = SceneRepo.INSTANCE

    //网关功能（布防、声效）所用网关
    var gateway: Gateway? = null

    init {
        viewModelScope.safeLaunch {
            if (gateway == null) gateway = deviceService().fetchLocalGateway()
        }
    }

    private fun deviceService() = ARouter.getInstance().navigation(DeviceService::class.java)

    /**
     * Any exception from the lookup becomes null, so callers must handle a missing device.
     */
    suspend fun fetchDevice(deviceId: String): Device? = runCatching { deviceService().fetchDevice(deviceId) }.getOrNull()

    suspend fun fetchGatwaymac(gatewayId: String): Gateway? = runCatching { deviceService().fetchGateway(gatewayId) }.getOrNull()

    /**
     * A group without a home id yields null and no lookup is made.
     */
    suspend fun fetchGatway(homeId: String?): Gateway? = homeId?.let { deviceService().fetchHomeGateway(it) }

    suspend fun fetchMusicBgState(deviceId: String): Flow<MusicBgState?> =
        ARouter.getInstance().navigation(MusicBgService::class.java).fetchMusicBgState(deviceId)

    /**
     * A null command from the device service becomes an empty string.
     */
    suspend fun fetchDeviceControlCmd(device: Device, state: Boolean): String =
        deviceService().fetchDeviceSwitchCmd(device, state) ?: ""

    suspend fun fetchNewDeviceControlCmd(device: Device, state: Boolean): BaseResponse<String> =
        sceneRepo.airConditionerSwitch(device, state)

    suspend fun airConditioningPartnerOff(device: Device, state: Boolean): BaseResponse<String> =
        sceneRepo.airConditioningPartnerOff(device, state)

    suspend fun fetchNewCenterDeviceControlCmd(device: Device, centralAc: Device, state: Boolean): BaseResponse<String> =
        sceneRepo.centerAirConditionerSwitch(device, centralAc, state)

    //设备开关（关闭时带档位）
    suspend fun getEmptyExecuteDevice(device: Device, state: Int, option: Int, newDevice: Device?): SmartExecuteDevice {
        // Uses the device's own gateway when it has a gatewayId and that lookup returns a mac;
        // otherwise the view model's gateway, and null if neither is known.
        val gatewayMac = device.gatewayId?.let { fetchGatwaymac(it)?.zigbeeMac } ?: gateway?.zigbeeMac
        return SceneUtil.getEmptySceneExecuteDevice(device, gatewayMac, state, newDevice).apply {
            // Only switching off (2) with a gear above 0 gets a duration: gear 3 gives 关闭 | 3档.
            if (state == 2 && option > 0) {
                controlParam.actions.duration = option
                stateDes = "关闭 | ${option}档"
            }
        }
    }

    //群组开关（关闭时带档位）
    suspend fun getEmptyExecuteGroup(group: Group, state: Int, option: Int): SmartExecuteDevice =
        SceneUtil.getEmptySceneExecuteGroup(group, fetchGatway(group.homeId)?.zigbeeMac, state, option, 0, 0).apply {
            // An on action's description is set to 开启 here; other states keep SceneUtil's.
            if (state == 1) stateDes = "开启"
        }

    //网关布防(1)撤防(2)
    fun getEmptyExecuteDevice(gateway: Gateway, state: Int): SmartExecuteDevice? =
        gatewayExecute(gateway, state, if (state == 1) "布防" else "撤防")

    //网关声效：1门铃 2警报 3蜂鸣
    fun getEmptyExecuteVoiceDevice(gateway: Gateway, sound: Int): SmartExecuteDevice? =
        gatewayExecute(gateway, 3, listOf("门铃", "警报", "蜂鸣").getOrElse(sound - 1) { "" })

    /**
     * Builds gateway actions without SceneUtil: controlState is the state as text, so arming gives
     * "1" and any sound gives "3"; the sound shows only in the description, where 2 gives 警报 and a
     * number outside 1 to 3 gives an empty text.
     */
    private fun gatewayExecute(gateway: Gateway, state: Int, stateDes: String) = SmartExecuteDevice().apply {
        deviceId = gateway.id
        deviceType = "gateway"
        imgName = gateway.imgUrl ?: ""
        this.state = state
        this.stateDes = stateDes
        controlParam = SmartExecuteDevice.ControlParam().apply {
            gatewayMac = gateway.zigbeeMac
            actions = SmartExecuteDevice.Actions().apply { controlState = state.toString() }
        }
    }
}
