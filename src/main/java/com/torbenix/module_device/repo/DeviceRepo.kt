package com.torbenix.module_device.repo

import androidx.room.withTransaction

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

class DeviceRepo {

    /** --------------------------------------------------操作【离线下发】的设备-------------------------------------------**/

    suspend fun cancelSendingDelay(device: Device) = coroutineScope {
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


    /**
     * Same as cancelSendingDelay, but it also sends the lamp's stored duration in the actions.
     */
    suspend fun cancelSendingDelayLamp(device: Device) = coroutineScope {
        easyRequest(this) {
            val entity = JcSwitchEntity()
            entity.deviceId = device.id
            entity.purpose ="CONTROL"
            val controlParamBean = ControlParamBean()
            controlParamBean.controlType = "CancelDelayRequest"
            val actions = Actions()
            // Gson returns null for a null or empty property string, so the elvis falls back to a
            // default DoubleColorTempProperty instead of failing.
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
            // The local group relations are deleted before the server call. If clearDeviceGroup
            // fails, the local rows stay deleted.
            scebedb.withTransaction {
                // deleteAll removes every group relation, not only the ones for this device.
                groupDeviceRelationDao.deleteAll()
            }
            deviceApi.clearDeviceGroup(device.id)
        }
    }



    suspend fun closeDeobleTemp(gatewayMac:String, device: Device) = coroutineScope {
        easyRequest(this) {
            val cmdDto = HashMap<String, String>()
            cmdDto["deviceType"] = "ShuangSeWen_0FAA0D02"
            cmdDto["purpose"] = "CONTROL"
            val controlParam = HashMap<String, Any>()
            controlParam["controlType"] = "TurnOffRequest"
            controlParam["gatewayMac"] = gatewayMac
            // The double-bang throws when the device has no Zigbee MAC, and easyRequest receives
            // that failure before any request is sent.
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
            actions["duration"] =deviceProperty.duration.toInt()
            // The last saved colour temperature and brightness go with the turn-off command, so
            // the lamp state is carried along with it.
            actions["setColorTemperature"] =deviceAction.setColorTemperature.toInt()
            actions["setBrightness"] =deviceAction.setBrightness.toInt()
            controlParam["actions"] = actions
            // controlParam is sent as a JSON string inside cmdDto, not as a nested object, because
            // cmdDto holds only String values.
            cmdDto["controlParam"] = Gson().toJson(controlParam)
            deviceApi.cmdDeal(cmdDto)
        }
    }
}
