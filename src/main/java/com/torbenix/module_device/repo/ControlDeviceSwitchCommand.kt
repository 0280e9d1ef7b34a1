/*
 * Sends an on, off or pause command for a single device and returns the gateway's BaseResponse.
 * The path depends on device.type and, for type 1, on the od code. Some type-1 models get a
 * JcSwitchEntity with purpose "CONTROL" sent through deviceApi.cmdDeviceDeal, and others get a raw
 * command from a singleton builder sent through deviceApi.cmdSend. Type 2 WiFi curtains also post
 * to wifiApi, and types other than 1, 2 and 4 go to ACRepo. Anything not returned early falls
 * through to getControlMap and deviceApi.cmdDeal.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import android.util.Log
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.example.penn.jz_core.command.device.HeaterCommand
import com.example.penn.jz_core.command.device.SwitchPanelCommand
import com.example.penn.jz_core.command.device.TempControlPanelCommand
import com.google.gson.Gson

/**
 * The requested state comes from device.switchState, not from a separate argument, and "01" is
 * treated as on in every branch.
 */
internal suspend fun DeviceRepo.controlDeviceSwitchCommand(
    device: Device,
    gatewayMac: String
): BaseResponse<String> {
    //控制设备（具体某个）开关的接口
    if (device.type == 1) {
        // An od not listed here reaches the empty else, leaves the when, and is handled by the
        // generic cmdDeal path at the end.
        when (device.od) {
            "0FAA0D02" -> {
                //双色温灯开关控制
                return controlDoubleColorTempSwitch(gatewayMac, device, "01" == device.switchState)
            }

            "0FAA0D03" -> run {
                val parentBean = JcSwitchEntity()
                parentBean.deviceId = device.id
                parentBean.purpose = "CONTROL"
                val childBean = ControlParamBean()
                // "01" maps to on and "02" to off; any other value sends an empty controlType.
                childBean.controlType = when (device.switchState) {
                    "01" -> "TurnOnRequest"
                    "02" -> "TurnOffRequest"
                    else -> ""
                }
                val actions = Actions()
                var doubleColorTempAction = Gson().fromJson(device.actions, DoubleColorTempAction::class.java)
                if (doubleColorTempAction == null) {
                    doubleColorTempAction = DoubleColorTempAction()
                }
                // If the stored property JSON parses to null, a default DoubleColorTempProperty is
                // used, so reading duration below still has an object.
                var property = Gson().fromJson(device.property, DoubleColorTempProperty::class.java)
                if (property == null) {
                    property = DoubleColorTempProperty()
                }
                // Only the duration goes into actions here; no state field is set for this model.
                actions.duration = property.duration.toInt()
                childBean.actions = actions
                parentBean.controlParam = childBean
                val jzReturn = deviceApi.cmdDeviceDeal(parentBean)
                return jzReturn
            }

            "0FAA0D04" -> {
                run {
                    val parentBean = JcSwitchEntity()
                    parentBean.deviceId = device.id
                    parentBean.purpose = "CONTROL"
                    val childBean = ControlParamBean()
                    // Unlike the 0FAA0D03 branch, any value other than "01" is sent as
                    // TurnOffRequest rather than an empty string.
                    childBean.controlType =
                        if ("01" == device.switchState) "TurnOnRequest" else "TurnOffRequest"
                    parentBean.controlParam = childBean
                    val jzReturn = deviceApi.cmdDeviceDeal(parentBean)
                    return jzReturn
                }
            }

            "0FAA0E02" -> {
                val parentBean = JcSwitchEntity()
                parentBean.deviceId = device.id
                parentBean.purpose = "CONTROL"
                val childBean = ControlParamBean()
                // controlType and actions.state below are both derived from the same switchState,
                // for example "04" gives PauseRequest with state PAUSE.
                childBean.controlType = when (device.switchState) {
                    "01" -> "TurnOnRequest"
                    "02" -> "TurnOffRequest"
                    "04" -> "PauseRequest"
                    else -> ""
                }
                val actions = Actions()
                actions.state = when (device.switchState) {
                    "01" -> "ON"
                    "02" -> "OFF"
                    "04" -> "PAUSE"
                    else -> ""
                }
                childBean.actions = actions
                parentBean.controlParam = childBean
                Log.d("controlDeviceSwitch: ", "网络请求")
                val jzReturn = deviceApi.cmdDeviceDeal(parentBean)
                return jzReturn
            }

            "0FAA0504", "0FAA0502" -> {
                val parentBean = JcSwitchEntity()
                parentBean.deviceId = device.id
                parentBean.purpose = "CONTROL"
                val childBean = ControlParamBean()
                childBean.controlType =
                    if ("01" == device.switchState) "TurnOnRequest" else "TurnOffRequest"
                parentBean.controlParam = childBean
                val jzReturn = deviceApi.cmdDeviceDeal(parentBean)
                return jzReturn
            }
            "0FAA0B02", "0FAA0B03" -> {
                val parentBean = JcSwitchEntity()
                parentBean.deviceId = device.id
                parentBean.purpose = "CONTROL"
                val childBean = ControlParamBean()
                // "FF" is accepted as off as well as "02".
                childBean.controlType = when (device.switchState) {
                    "01" -> "TurnOnRequest"
                    "02","FF" -> "TurnOffRequest"
                    else -> ""
                }
                val actions = Actions()
                childBean.actions = actions
                parentBean.controlParam = childBean
                val jzReturn = deviceApi.cmdDeviceDeal(parentBean)
                return jzReturn
            }
            "0FAA0604", "0FAA0704",
            "0FAA0804", "0FAA8A09", "0FAA8A0A" -> {
                val switchPanelCommand = SwitchPanelCommand.getInstance()
                // productType must look like "prefix_number", for example "abc_3" gives 3. A null
                // value fails on !!, a value without "_" fails on the index, and a non-numeric
                // suffix fails in toInt.
                val productTypeCode = device.productType!!.split("_")[1].toInt()
                // The last argument is 1 for "01" and 2 for any other switchState.
                val closeCommand = switchPanelCommand.getSwitchCmd(
                    device.odIndex,
                    gatewayMac,
                    device.zigbeeMac,
                    productTypeCode,
                    if ("01" == device.switchState) 1 else 2
                )
                return deviceApi.cmdSend(gatewayMac, closeCommand)
            }
            "0FAB0202", "0FAB0602" -> {
                val switchPanelCommand = SwitchPanelCommand.getInstance()
                val productTypeCode = device.productType!!.split("_")[1].toInt()
                // Same inputs as the previous branch, but the command is built by getSwitchCmd0FAB
                // for the 0FAB models.
                val closeCommand = switchPanelCommand.getSwitchCmd0FAB(
                    device.odIndex,
                    gatewayMac,
                    device.zigbeeMac,
                    productTypeCode,
                    if ("01" == device.switchState) 1 else 2
                )
                return deviceApi.cmdSend(gatewayMac, closeCommand)
            }

            "0FAC0202", "0FAC0302" -> {
                val tempControlPanelCommand = TempControlPanelCommand.getInstance()
                // This builder takes a boolean on flag and no odIndex or product type code.
                val closeCommand = tempControlPanelCommand.getTempControlSwitchCmd(
                    gatewayMac,
                    device.zigbeeMac,
                    "01" == device.switchState
                )
                return deviceApi.cmdSend(gatewayMac, closeCommand)
            }

            "0FE60206" -> {
                val heaterCommand = HeaterCommand.getInstance()
                // The heater command is built from the gateway and zigbee MACs plus a boolean on
                // flag, like the temperature panel.
                val closeCommand = heaterCommand.getSwitchCmd(
                    gatewayMac,
                    device.zigbeeMac,
                    "01" == device.switchState
                )
                return deviceApi.cmdSend(gatewayMac, closeCommand)
            }
            else -> {}
        }
    } else if (device.type == 2) {
        // WiFi curtain: send over the WiFi API, then continue with the generic control below
        if (device.deviceType == "WifiCurtain") {
            val parentBean = JcSwitchEntity()
            parentBean.deviceId = device.id
            parentBean.purpose = "CONTROL"
            val childBean = ControlParamBean()
            childBean.controlType = when (device.switchState) {
                "01" -> "TurnOnRequest"
                "02" -> "TurnOffRequest"
                "04" -> "PauseRequest"
                else -> ""
            }
            parentBean.controlParam = childBean
            // The WiFi call's response is discarded; the value returned to the caller comes from
            // the cmdDeal request at the end.
            wifiApi.cmdWiFiSend(parentBean)
        }
    } else if (device.type != 4) {
        // Every type other than 1, 2 and 4 is treated as an AC unit, and a null zigbeeMac throws
        // here. Type 4 skips this and goes to the generic path.
        return ACRepo.INSTANCE.controlAcSwitch(gatewayMac, device.zigbeeMac!!, "01" == device.switchState)
    }
    // This mutates the caller's Device before getControlMap reads it. A type-1 device with this od
    // has already returned above, so this only affects type 2 or type 4 devices.
    if (device.od == "0FAA0B02" && device.switchState == "02") {
        device.switchState = "FF"
    }
    // Reached by type-1 devices with an unlisted od, by all type 2 devices including WiFi
    // curtains, and by type 4 devices.
    val map: HashMap<String, String> =
        getControlMap(device, gatewayMac)
    return deviceApi.cmdDeal(map)
}
