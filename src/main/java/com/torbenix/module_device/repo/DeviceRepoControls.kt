/*
 * Builds and sends device control requests for DeviceRepo. Three private helpers give the body its
 * shape: command builds a typed JcSwitchEntity, commandMap builds a map that carries controlParam
 * as a JSON string, and zigbeeMap builds a map keyed by device type with the gateway and device
 * MAC inside controlParam. Most functions pick one helper, fill in the control type and actions,
 * and pass the API call to easyRequest, either in their own coroutineScope or in the scope they
 * are given. The WiFi switch and bed commands build their maps inline. addWifiDeviceBlock instead
 * returns a block that adds the device and stores the result.
 */
package com.torbenix.module_device.repo

import com.google.gson.Gson
import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

/**
 * Device commands DeviceRepo sends that have no other body in repo/: each builds one request from
 * its arguments in the forms the neighbouring requests use.
 */
private fun command(id: String, type: String, actions: Actions? = null) = JcSwitchEntity().apply {
    // purpose is always "CONTROL"; a null actions argument leaves actions null in the body.
    deviceId = id
    purpose = "CONTROL"
    controlParam = ControlParamBean().apply { controlType = type; this.actions = actions }
}

/**
 * Because controlParam is nested as a JSON string, the server receives it as text, while the
 * actions values keep their types inside that text.
 */
private fun commandMap(id: String, type: String, actions: Map<String, Any?>) = mapOf(
    "deviceId" to id, "purpose" to "CONTROL",
    "controlParam" to Gson().toJson(mapOf("controlType" to type, "actions" to actions))
)

/** Zigbee form (cmdDeal): device type, gateway and device MAC, control type and actions. */
private fun zigbeeMap(device: Device, gatewayMac: String, type: String, actions: Map<String, Any?>) = hashMapOf(
    "deviceType" to DeviceUtil.getDeviceType(device.od), "purpose" to "CONTROL",
    "controlParam" to Gson().toJson(mapOf("controlType" to type, "gatewayMac" to gatewayMac, "deviceMac" to device.zigbeeMac, "actions" to actions))
)

/**
 * Returns the request as a block instead of running it, so the caller chooses the scope; nothing
 * is sent until the block runs.
 */
fun addWifiDeviceBlock(repo: DeviceRepo, device: Device): suspend CoroutineScope.() -> BaseResponse<List<Device>> = {
    easyRequest {
        repo.deviceApi.addWifiDevice(device.name ?: "", device.imgUrl ?: "", device.homeId ?: "", device.wifiMac ?: "", device.type, device.roomId).apply {
            // Only a successful response's device list is written to the local database; a failed
            // call leaves the database untouched.
            if (success) dataObject?.let { repo.deviceDao.insert(*it.toTypedArray()) }
        }
    }
}

internal suspend fun DeviceRepo.controlWiFiDeviceSwitchCmd(property: String, hid: String?, deviceId: String) = coroutineScope {
    // A null hid is sent as an empty string, and the property value is passed through unchanged.
    easyRequest { wifiApi.cmdDeviceDeal(mapOf("deviceId" to deviceId, "hid" to (hid ?: ""), "purpose" to "CONTROL", "property" to property)) }
}

internal suspend fun DeviceRepo.controlWiFiBedCmd(deviceId: String, hid: String?, hrStatus: String) = coroutineScope {
    easyRequest { wifiApi.cmdDeviceDeal(mapOf("deviceId" to deviceId, "hid" to (hid ?: ""), "purpose" to "CONTROL", "hrStatus" to hrStatus)) }
}

/**
 * Unlike the coroutineScope variants, this function and the similar ones below run easyRequest in
 * the scope the caller passes.
 */
internal suspend fun DeviceRepo.setNewLampOpenModelColorBlock(scope: CoroutineScope, device: Device, mode: String) =
    scope.easyRequest { deviceApi.cmdDeviceDeal(command(device.id, "SetModeRequest", Actions().apply { this.mode = mode })) }

internal suspend fun DeviceRepo.setNewLampOpenColorBlock(scope: CoroutineScope, device: Device, red: Int, green: Int, blue: Int) =
    scope.easyRequest { deviceApi.cmdDeviceDeal(commandMap(device.id, "SetColorRequest", mapOf("red" to red, "green" to green, "blue" to blue))) }

internal suspend fun DeviceRepo.setLampColorModeBlock(
    scope: CoroutineScope, gatewayMac: String, device: Device, mode: String, modeValue: String, red: Int, green: Int, blue: Int
) = scope.easyRequest {
    // delayedTime and timeExpand are always sent as the string "0".
    deviceApi.cmdDeal(zigbeeMap(device, gatewayMac, mode, mapOf("lightModel" to modeValue, "red" to red, "green" to green, "blue" to blue, "delayedTime" to "0", "timeExpand" to "0")))
}

/**
 * This command goes to the WiFi send endpoint instead of deviceApi.
 */
internal suspend fun DeviceRepo.controlWiFiCurtainPercentBlock(scope: CoroutineScope, device: Device, value: Int) =
    scope.easyRequest { wifiApi.cmdWiFiSend(command(device.id, "PercentageRequest", Actions().apply { percentage = value })) }

/**
 * An empty Actions sends an actions object in which every field is null.
 */
internal suspend fun DeviceRepo.oneTimePwdBlock(scope: CoroutineScope, device: Device) =
    scope.easyRequest { deviceApi.cmdDeviceDeal(command(device.id, "OneTimePassword", Actions())) }

internal suspend fun DeviceRepo.oneInvatationTimePwdBlock(scope: CoroutineScope, device: Device, startTime: String, endTime: String) =
    scope.easyRequest { deviceApi.cmdDeviceDeal(commandMap(device.id, "TimeEffectivePassword", mapOf("startTime" to startTime, "endTime" to endTime))) }

/** Turns a dual colour-temperature lamp on with its last brightness and colour temperature (as doCloseDeobleTemp turns it off). */
internal suspend fun DeviceRepo.doOpenDeobleTemp(gatewayMac: String, device: Device, delayTime: Int) = coroutineScope {
    easyRequest {
        // Gson returns null for null or empty JSON, so a device with no stored actions or property
        // falls back to default objects.
        val action = Gson().fromJson(device.actions, DoubleColorTempAction::class.java) ?: DoubleColorTempAction()
        val property = Gson().fromJson(device.property, DoubleColorTempProperty::class.java) ?: DoubleColorTempProperty()
        deviceApi.cmdDeal(zigbeeMap(device, gatewayMac, "TurnOnRequest", mapOf(
            "duration" to property.duration.toInt(), "delayTime" to delayTime,
            "setColorTemperature" to action.setColorTemperature.toInt(), "setBrightness" to action.setBrightness.toInt())))
    }
}

/**
 * Opening passes a delay of 0.
 */
internal suspend fun DeviceRepo.doControlDoubleColorTempSwitch(device: Device, open: Boolean, gatewayMac: String) =
    if (open) doOpenDeobleTemp(gatewayMac, device, 0) else doCloseDeobleTemp(gatewayMac, device)

internal suspend fun DeviceRepo.doReconnectionDevice(gatewayMac: String, device: Device) = coroutineScope {
    // The empty actions map is serialized as {} inside controlParam.
    easyRequest { deviceApi.cmdDeal(zigbeeMap(device, gatewayMac, "ReconnectionRequest", emptyMap())) }
}
