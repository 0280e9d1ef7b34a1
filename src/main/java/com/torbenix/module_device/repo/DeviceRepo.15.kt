package com.torbenix.module_device.repo

import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.LampAction
import com.torbenix.service_device.deviceaction.WifiCurtain
import com.google.gson.Gson
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.net.BaseResponse

class DeviceRepo {
    private val deviceDao: DeviceDao = db.deviceDao()

    //按名称模糊查询WiFi窗帘设备列表，按房间排序
    suspend fun fetchHomeWifiDevicesCurtainOrderHomeAndLikeName(
        homeId: String,
        name: String
    ): Flow<List<Device>> = withContext(Dispatchers.IO) {
        // The literal "WifiCurtain" limits the query to curtain devices.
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
        // The literal "smartBed" limits the query to bed devices.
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
        deviceSwitchCmd(device, gatewayMac, state)
    }

    //开闭控制
    suspend fun openClosecontrolDeviceSwitch(
        device: Device,
        gatewayMac: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        deviceSwitchCmdOpenClose(device, gatewayMac)
    }

    //更改device状态
    suspend fun controlDeviceSwitch(
        device: Device,
        gatewayMac: String?
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // gatewayMac must not be null; the !! operator throws NullPointerException before any
        // command is sent.
        controlDeviceSwitchCmd(device, false, gatewayMac!!)
    }

    //控制WiFi设备
    suspend fun controlWiFiDeviceSwitch(
        device: Device,
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // The stored property JSON is edited and sent back whole, not as a partial update.
        val obj = Gson().fromJson(device.property, WifiCurtain::class.java)
        // signalTime "1" to "3" sets type "2" with speedGear equal to that digit; "4" sets type
        // "1" and clears speedGear. Any other value re-sends the stored property unchanged.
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
        var hrStatusInt="0"
        // Any unmatched controlType keeps "0", the same value sent for 帧间期.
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
        // This replaces the whole timer list; all other stored properties are re-sent as they are.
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
        deviceDeviceSwitch0FAA0E02(device, gatewayMac)
    }
    //根据不同设备类型生成控制参数
    private fun getControlMap(device: Device, gatewayMac: String): Map<String, String> {
        val gson = Gson()
        val controlMap = HashMap<String, String>()
        // This combined type string picks the branch below, e.g. "DuoCaiDeng_0FAA0B02".
        val deviceTypeAll: String = DeviceUtil.getDeviceType(device.od)
        var stateStr = "" //控制最终值
        // Only type 1 devices get any fields; every other type returns an empty map.
        if (device.type == 1) {
            controlMap["deviceType"] = deviceTypeAll //设备productType_deviceType
            controlMap["purpose"] = "CONTROL" //CONTROL
            val controlParamItem = HashMap<String, Any>()
            controlParamItem["gatewayMac"] = gatewayMac //网关mac
            // zigbeeMac must be set for type 1 devices, or this line throws.
            controlParamItem["deviceMac"] = device.zigbeeMac!!

            //actions项
            val controlItem = HashMap<String, Any>()
            //默认0
            controlItem["timeExpand"] = 0
            when (deviceTypeAll) {
                "DuoCaiDeng_0FAA0B02" -> {
                    when (device.switchState) {
                        "FF" -> {
                            // A switchState of "FF" means close, so the colour fields are skipped.
                            controlParamItem["controlType"] = "CLOSE_CONTROL"
                        }

                        else -> {
                            controlParamItem["controlType"] = "COLOR_CONTROL"
                            controlItem["lightModel"] = "1"
                            controlItem["lighteness"] = "255"
                            controlItem["delayedTime"] = "0"
                            val deviceExtra =
                                Gson().fromJson(device.property, LampAction::class.java)
                                    ?: LampAction()
                            if (deviceExtra != null) {
                                if (deviceExtra.colorType.equals("true")) {
                                    // When colorType is "true" the command switches to
                                    // AIMING_CONTROL and no red, green or blue values are sent.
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
                    // An unmatched switchState still sends SWITCH_STOP, but with an empty state
                    // string.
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
                            // Unknown states send empty controlType and state values instead of
                            // failing.
                            controlParamItem["controlType"] = ""
                            controlItem["state"] = ""
                        }
                    }
                    controlItem["delayedTime"] = "0"
                }

                else -> {
                    controlParamItem["controlType"] = "DIRECT_CONTROL"
                    // switchState "01", "02" and "04" map to controlState "1", "2" and "4";
                    // anything else is sent as empty.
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
                    // wayNumber is the text after the first underscore, e.g. "ABC_2" gives "2". A
                    // null productType throws here.
                    if (device.productType!!.contains("_")) {
                        controlItem["wayNumber"] =
                            device.productType!!.split("_")[1]
                    }
                }
            }
            controlParamItem["actions"] = controlItem
            // actions is nested inside controlParam, and controlParam is stored in the string map
            // as a JSON string.
            val controlParam: String = gson.toJson(controlParamItem)
            controlMap["controlParam"] = controlParam
        }
        return controlMap
    }

    suspend fun controlDeviceSwitchWhite(
        device: Device,
        gatewayMac: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        controlDeviceSwitchCmdWhite(device, false, gatewayMac)
    }

    suspend fun setLampWhiteColor(
        device: Device,
        gatewayMac: String,
        percent: Int
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        setLampWhiteColorCmdWhite(device, gatewayMac)
    }
}
