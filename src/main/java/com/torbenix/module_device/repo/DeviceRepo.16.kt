package com.torbenix.module_device.repo

import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.example.penn.jz_core.command.device.ClothesHangerCommand
import com.example.penn.jz_core.command.device.ScenePanelCommand
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

class DeviceRepo {

    private val deviceDao = db.deviceDao()
    private val deviceApi = DeviceRetrofitClient.apiService

    // 根据设备类型和开关状态组装控制参数
    private fun getControlMapLamp(device: Device, gatewayMac: String): MutableMap<String, String> {
        val gson = Gson()
        val controlMap = HashMap<String, String>()
        val deviceType = DeviceUtil.getDeviceType(device.od)
        // Only type 1 devices get a populated map; any other type returns an empty map, so callers
        // must not assume deviceType or controlParam are present.
        if (device.type == 1) {
            controlMap["deviceType"] = deviceType
            controlMap["purpose"] = "CONTROL"
            val param = HashMap<String, Any>()
            param["gatewayMac"] = gatewayMac
            // Throws if zigbeeMac is null, so a type 1 device must carry its zigbee MAC before
            // this is called.
            param["deviceMac"] = device.zigbeeMac!!
            val action = HashMap<String, Any>()
            // timeExpand is set to 0 for every branch before any branch-specific keys are added.
            action["timeExpand"] = 0
            when {
                deviceType == "DuoCaiDeng_0FAA0B02" -> {
                    // An "FF" switch state is the only value that closes this lamp; any other
                    // state, including null, sends the aiming control with mode 1, brightness 255
                    // and no delay.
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
                    // Only "01", "02" and "04" map to a state; any other switch state leaves the
                    // action state as an empty string rather than failing.
                    when (device.switchState) {
                        "01" -> actionStr = "OPEN"
                        "02" -> actionStr = "CLOSE"
                        "04" -> actionStr = "STOP"
                    }
                    action["state"] = actionStr
                }
                // Both controlType and state come from the same switch state, so "01" sends
                // TurnOnRequest with ON, "02" TurnOffRequest with OFF and "04" PauseRequest with
                // PAUSE. An unknown state sends two empty strings.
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
                    param["controlType"] = "DIRECT_CONTROL"
                    var actionStr = ""
                    // The direct control state repeats the switch state code without its leading
                    // zero, so "01" becomes "1"; unknown codes become an empty string.
                    when (device.switchState) {
                        "01" -> actionStr = "1"
                        "02" -> actionStr = "2"
                        "04" -> actionStr = "4"
                    }
                    action["controlState"] = actionStr
                    // Splitting "A_B" yields "A" and "B"; index 1 is the text after the first
                    // underscore and before any second one, so "X_2" sends wayNumber "2". The
                    // contains check keeps split from returning a single element and index 1 from
                    // throwing.
                    if (device.productType!!.contains("_")) {
                        action["wayNumber"] = device.productType!!.split("_")[1]
                    }
                }
            }
            // The action map nests inside the param map and both serialize together, so every key
            // added above ends up inside one JSON string under controlParam.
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
        // Each public call below moves its block onto the IO dispatcher, so callers may invoke
        // them from the main thread; the block receives this coroutine scope as its first
        // argument.
        return withContext(Dispatchers.IO) {
            setLampColorBlock(
                this,
                gatewayMac,
                device,
                lightModel,
                red,
                green,
                blue,
                brightness
            )
        }
    }
    /**
     * gate 状态 设置新的彩灯的视角
     */
    suspend fun setNewLampOpenModelColor(
        device: Device, mode: String
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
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
            newLampWiteOpenColorBlock(
                this,
                device,
                brightness
            )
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
            // Brightness is passed before lightModel here, which is the reverse of this method's
            // own parameter order.
            setLampBrightnessBlock(
                this,
                gatewayMac,
                device,
                brightness,
                lightModel
            )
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
            controlCurtainPercentBlock(
                this,
                device,
                gatewayMac,
                value
            )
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
        // gatewayMac is accepted but not forwarded; the block only gets the device and the value.
        return withContext(Dispatchers.IO) {
            controlCurtaine0FAA0E02PercentBlock(
                this,
                device,
                value
            )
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
            switchStatus0FAA0E02CurtainBlock(
                this,
                device,
                value
            )
        }
    }

    /**
     * 点击智能场景 逆向窗帘
     */
    suspend fun reverseIntelligenceCurtain(
        device: Device
    ): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            reverseIntelligenceCurtainBlock(
                this,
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
            controlCurtainReverseBlock(
                this,
                gateway,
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
            wiFicontrolCurtainReverseBlock(
                this,
                device
            )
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
            wiFiUpdateCurtainBlock(
                this,
                device,
                random1
            )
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
            // toLong throws NumberFormatException when time is not a whole number, and that
            // happens before the database update, so nothing is stored for bad input.
            device.switchTime = time.toLong()
            // The new switch time is set on the passed device object itself, so the caller's
            // instance reflects the change as well as the stored row.
            deviceDao.updateSceneWithoutDeal(device)
        }
    }
    /**
     * 门锁一键开锁
     */
    suspend fun smartLockOneKeyOpen(gatewayMac: String, device: Device): BaseResponse<String> {
        return withContext(Dispatchers.IO) {
            smartLockOneKeyOpenBlock(
                this,
                gatewayMac, device
            )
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
            smartLockPasswordOpenBlock(
                this,
                gatewayMac,
                device,
                password
            )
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
            dsmsmartLockPasswordOpenBlock(
                this,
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
            temporaryShareCancelBlock(
                this,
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
            invitationShareCancelBlock(
                this,
                device
            )
        }
    }
    /**
     * 多路面板 手势设置
     */
    suspend fun configMultiPanelGesture(gateway: Gateway, device: Device, ways: IntArray) {
        // Unlike most calls here this returns nothing, so the caller gets no response from the
        // gateway command.
        withContext(Dispatchers.IO) {
            val cmd =
                ScenePanelCommand.getInstance().getMultiPanelConfigGestureCmd(
                    gateway.zigbeeMac!!,
                    device.zigbeeMac!!,
                    ways
                )
            // The command is sent to the gateway's own MAC, and both MACs must be non-null or this
            // throws before anything is sent.
            deviceApi.cmdSend(gateway.zigbeeMac!!, cmd)
        }
    }
    /**
     * 晾衣架控制高度
     */
    suspend fun controlClothesHangerHeight(gateway: Gateway, device: Device, control: Int) =
        withContext(Dispatchers.IO) {
            val cmd =
                ClothesHangerCommand.getInstance().getClothesHangerHeightCmd(
                    gateway.zigbeeMac,
                    device.zigbeeMac,
                    control
                )
            deviceApi.cmdSend(gateway.zigbeeMac!!, cmd)
        }
}
