/*
 * Every builder starts from a fresh SmartExecuteDevice and fills it in a fixed order: first the
 * target fields, then state and its text, then a ControlParam whose actions carry controlState.
 * The light and mode variants apply their values on top of that base, and both replace stateDes.
 * Devices, groups and scenes differ only in what goes into deviceId, deviceType, identify and
 * imgName.
 */
package com.torbenix.module_scene.util

import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.Scene

/**
 * Builds one scene action for a device, group or scene before its command is set: what it acts on,
 * the gateway it goes through, its state (1 on, 2 off, 3 a setting) and the values it sets.
 */
object SceneUtil {

    /**
     * newDevice is not used, so the result is the same as the three-argument form.
     */
    fun getEmptySceneExecuteDevice(device: Device?, gatewayMac: String?, state: Int, newDevice: Device?): SmartExecuteDevice =
        // The central AC (newDevice) is already named by the child's own deviceId field.
        getEmptySceneExecuteDevice(device, gatewayMac, state)

    /**
     * A null device is accepted: deviceId, deviceType and identify stay null, and imgName becomes
     * "".
     */
    fun getEmptySceneExecuteDevice(device: Device?, gatewayMac: String?, state: Int): SmartExecuteDevice =
        SmartExecuteDevice().apply {
            deviceId = device?.id
            deviceType = device?.deviceType
            identify = device?.od
            imgName = device?.imgUrl ?: ""
            this.state = state
            // State 3 or any other value gives "" here; the light and mode helpers may replace it
            // afterwards.
            stateDes = stateText(state)
            controlParam = controlParam(gatewayMac, state)
        }

    fun getEmptySceneExecuteDevice(device: Device?, gatewayMac: String?, state: Int, option: Int,
                                   setBrightness: Int, setColorTemperature: Int): SmartExecuteDevice =
        getEmptySceneExecuteDevice(device, gatewayMac, state).apply { lightValues(this, option, setBrightness, setColorTemperature) }

    fun getEmptySceneExecuteGroup(group: Group, gatewayMac: String?, state: Int, option: Int,
                                  setBrightness: Int, setColorTemperature: Int): SmartExecuteDevice =
        groupExecute(group, gatewayMac, state).apply { lightValues(this, option, setBrightness, setColorTemperature) }

    fun getEmptySceneExecuteDeviceModel(device: Device?, gatewayMac: String?, state: Int, modeName: String,
                                        modeIndex: Int, modeDuration: Int): SmartExecuteDevice =
        getEmptySceneExecuteDevice(device, gatewayMac, state).apply { modeValues(this, modeName, modeIndex, modeDuration) }

    fun getEmptySceneExecuteGroupModel(group: Group, gatewayMac: String?, state: Int, modeName: String,
                                       modeIndex: Int, modeDuration: Int): SmartExecuteDevice =
        groupExecute(group, gatewayMac, state).apply { modeValues(this, modeName, modeIndex, modeDuration) }

    /** A scene run from a combined scene. */
    fun getEmptySceneExecuteDevice(scene: Scene, gatewayMac: String?): SmartExecuteDevice =
        SmartExecuteDevice().apply {
            deviceId = scene.id
            deviceType = "scene"
            identify = "scene"
            imgName = scene.imgUrl ?: ""
            // A scene action is always state 1, so controlParam gives it controlState "1".
            state = 1
            stateDes = "执行"
            controlParam = controlParam(gatewayMac, 1)
        }

    // Groups have no identify; their image name "group_0<type>" tells the editors the group type.
    private fun groupExecute(group: Group, gatewayMac: String?, state: Int) = SmartExecuteDevice().apply {
        deviceId = group.id
        deviceType = "group"
        // For example, group type 3 gives "group_03", but type 12 gives "group_012", because
        // nothing pads the number.
        imgName = "group_0${group.type}"
        this.state = state
        stateDes = stateText(state)
        controlParam = controlParam(gatewayMac, state)
    }

    private fun lightValues(execute: SmartExecuteDevice, option: Int, setBrightness: Int, setColorTemperature: Int) {
        // Lights store the gear level (option) in duration, and modeValues stores the mode
        // duration in the same field.
        execute.controlParam.actions.duration = option
        execute.controlParam.actions.setBrightness = setBrightness
        execute.controlParam.actions.setColorTemperature = setColorTemperature
        // For example, state 1 with brightness 80 and colour temperature 40 gives "开启 | 亮度80% |
        // 色温40%", and state 2 with option 3 gives "关闭 | 3档"; any other state keeps the text from
        // stateText.
        if (execute.state == 1) execute.stateDes = "开启 | 亮度$setBrightness% | 色温$setColorTemperature%"
        else if (execute.state == 2) execute.stateDes = "关闭 | ${option}档"
    }

    private fun modeValues(execute: SmartExecuteDevice, modeName: String, modeIndex: Int, modeDuration: Int) {
        execute.controlParam.actions.model = modeName
        execute.controlParam.actions.modelIndex = modeIndex
        execute.controlParam.actions.duration = modeDuration
        // Written whatever the state, so even a state-2 action built here reads "开启 | " plus the
        // mode name.
        execute.stateDes = "开启 | $modeName"
    }

    private fun controlParam(gatewayMac: String?, state: Int) = SmartExecuteDevice.ControlParam().apply {
        this.gatewayMac = gatewayMac
        // Only state 2 maps to "2"; states 1 and 3, and any other value, become "1".
        actions = SmartExecuteDevice.Actions().apply { controlState = if (state == 2) "2" else "1" }
    }

    private fun stateText(state: Int) = when (state) {
        1 -> "开启"
        2 -> "关闭"
        else -> ""
    }
}
