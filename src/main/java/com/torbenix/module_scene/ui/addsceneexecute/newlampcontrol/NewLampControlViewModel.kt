/*
 * Holds what the lamp editor pages choose and turns it into SmartExecuteDevice actions. The public
 * builders start from SceneUtil's empty device or group action and pass it through private steps
 * that each add fields: control sets the control model, duration and on/off text, brightness adds
 * colour mode and brightness, color adds the RGB values, and mode switches to a lighting mode
 * instead. The colour builders chain base, control, brightness, color in that order, so a later
 * step can overwrite the description an earlier one wrote. The gateway is fetched once in the
 * background if nobody set it.
 */
package com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.util.SceneUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_scene.db.entity.Group

import pers.dpal.common.extension.safeLaunch

/**
 * The RGB lamp action editor's state, shared by its control and mode pages: what is edited
 * (devices, one device or a group, and [identification] 1 add devices, 2 edit a device, 3 edit a
 * group, 4 add a group), the chosen values, and the actions built from them. The fields are also
 * set through Java-style setters.
 */
class NewLampControlViewModel : ViewModel() {

    /**
     * Filled asynchronously by init, so it may still be null right after construction unless a
     * page sets it.
     */
    @JvmField var gateway: Gateway? = null
    @JvmField var deviceList: List<Device>? = null
    @JvmField var device: Device? = null
    @JvmField var group: Group? = null
    @JvmField var executeDevice: SmartExecuteDevice? = null
    @JvmField var identification: Int = 1
    @JvmField var updateIndex: Int = 0
    @JvmField var timeMinute: String? = null
    @JvmField var timeSecond: String? = null

    //控制页：开关、颜色模式、颜色、亮度、渐变时长
    @JvmField var state: Boolean = true
    /**
     * 1 colour light, 2 white light, as the control page writes them; the RGB defaults of 255 are
     * full on every channel.
     */
    @JvmField var newcolorMode: Int? = 1
    @JvmField var newcolorR: Int? = 255
    @JvmField var newcolorG: Int? = 255
    @JvmField var newcolorB: Int? = 255
    @JvmField var newsetBrightness: Int = 100
    /**
     * The gear chosen on the control page, 0 to 5.
     */
    @JvmField var newduration: Int? = 0

    //模式页
    @JvmField var modeIndex: Int = 1
    @JvmField var modeName: String = ""

    init {
        viewModelScope.safeLaunch {
            if (gateway == null) gateway = ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()
        }
    }

    fun setDevice(device: Device?) { this.device = device }
    fun setGroup(group: Group?) { this.group = group }
    fun setIdentification(identification: Int) { this.identification = identification }
    fun setUpdateIndex(updateIndex: Int) { this.updateIndex = updateIndex }
    fun setTimeMinute(timeMinute: String?) { this.timeMinute = timeMinute }
    fun setTimeSecond(timeSecond: String?) { this.timeSecond = timeSecond }
    fun setState(state: Boolean) { this.state = state }
    fun setNewduration(duration: Int?) { newduration = duration }
    fun setNewsetBrightness(brightness: Int) { newsetBrightness = brightness }
    fun setNewcolorMode(colorMode: Int?) { newcolorMode = colorMode }
    fun setNewcolorR(colorR: Int?) { newcolorR = colorR }
    fun setNewcolorG(colorG: Int?) { newcolorG = colorG }
    fun setNewcolorB(colorB: Int?) { newcolorB = colorB }
    /**
     * A null index falls back to the first mode.
     */
    fun setModeIndex(modeIndex: Int?) { this.modeIndex = modeIndex ?: 1 }

    //开关
    fun getEmptyExecuteDevice(device: Device?, gatewayMac: String, state: Int, duration: Int?): SmartExecuteDevice =
        control(SceneUtil.getEmptySceneExecuteDevice(device, gatewayMac, state), duration)

    /**
     * An on/off-only group action carries model "control", the duration, and 开启 or 关闭 from the
     * action's state.
     */
    fun getEmptyExecuteGroup(group: Group, gatewayMac: String, state: Int, duration: Int?): SmartExecuteDevice =
        control(SceneUtil.getEmptySceneExecuteGroup(group, gatewayMac, state, 0, 0, 0), duration)

    //彩光
    fun getEmptyExecuteDevice(device: Device?, gatewayMac: String, state: Int, r: Int, g: Int, b: Int, colorMode: Int,
                              brightness: Int, duration: Int?): SmartExecuteDevice =
        color(getEmptyExecuteDeviceColor(device, gatewayMac, state, colorMode, brightness, duration), r, g, b)

    /**
     * Example: state 1, brightness 80, RGB 255/0/0 gives model "control", the colour mode,
     * brightness 80, the three colour values and the description 开启 | 亮度80%.
     */
    fun getEmptyExecuteGroup(group: Group, gatewayMac: String, state: Int, r: Int, g: Int, b: Int, colorMode: Int,
                             brightness: Int, duration: Int?): SmartExecuteDevice =
        color(getEmptyExecuteGroupColor(group, gatewayMac, state, colorMode, brightness, duration), r, g, b)

    //白光等颜色模式
    fun getEmptyExecuteDeviceColor(device: Device?, gatewayMac: String, state: Int, colorMode: Int, brightness: Int,
                                   duration: Int?): SmartExecuteDevice =
        brightness(getEmptyExecuteDevice(device, gatewayMac, state, duration), colorMode, brightness)

    fun getEmptyExecuteGroupColor(group: Group, gatewayMac: String, state: Int, colorMode: Int, brightness: Int,
                                  duration: Int?): SmartExecuteDevice =
        brightness(getEmptyExecuteGroup(group, gatewayMac, state, duration), colorMode, brightness)

    //模式
    fun getEmptyExecuteDevice(device: Device?, gatewayMac: String, state: Int, modeName: String, modeIndex: Int): SmartExecuteDevice =
        mode(SceneUtil.getEmptySceneExecuteDevice(device, gatewayMac, state), modeName, modeIndex)

    fun getEmptyExecuteGroup(group: Group, gatewayMac: String, state: Int, modeName: String, modeIndex: Int): SmartExecuteDevice =
        mode(SceneUtil.getEmptySceneExecuteGroup(group, gatewayMac, state, 0, 0, 0), modeName, modeIndex)

    private fun control(execute: SmartExecuteDevice, duration: Int?) = execute.apply {
        controlParam.actions.model = "control"
        controlParam.actions.duration = duration
        // Inside apply, state resolves to the action's own Int state, not this view model's
        // Boolean field; 1 is described as on and every other value as off.
        stateDes = if (state == 1) "开启" else "关闭"
    }

    private fun brightness(execute: SmartExecuteDevice, colorMode: Int, brightness: Int) = execute.apply {
        controlParam.actions.colorMode = colorMode
        controlParam.actions.setBrightness = brightness
        // Only an action that is on gets the brightness text; an off action keeps the 关闭 written
        // by control.
        if (state == 1) stateDes = "开启 | 亮度$brightness%"
    }

    /**
     * Adds nothing to the description, so the colour builders keep the brightness text.
     */
    private fun color(execute: SmartExecuteDevice, r: Int, g: Int, b: Int) = execute.apply {
        controlParam.actions.colorR = r
        controlParam.actions.colorG = g
        controlParam.actions.colorB = b
    }

    private fun mode(execute: SmartExecuteDevice, modeName: String, modeIndex: Int) = execute.apply {
        // A mode action is always described as on with the mode name, whatever state was passed.
        controlParam.actions.model = "model"
        controlParam.actions.modelIndex = modeIndex
        stateDes = "开启 | $modeName"
    }
}
