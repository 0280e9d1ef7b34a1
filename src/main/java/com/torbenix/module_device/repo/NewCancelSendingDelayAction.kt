/*
 * Builds a control command that cancels a pending delay on a double colour temperature zigbee
 * device and sends it through cmdDeal. The outer map carries the device type, the purpose and a
 * JSON controlParam, which holds the gateway MAC, the device MAC and the actions.
 */
package com.torbenix.module_device.repo

import pers.dpal.common.net.BaseResponse
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.google.gson.Gson

internal class NewCancelSendingDelayAction(
        private val repo: DeviceRepo,
        private val gatewayMac: String,
        private val device: Device
) {
    suspend fun execute(): BaseResponse<String> {
        val carryCallout = HashMap<String, String>()
        carryCallout["deviceType"] = "ShuangSeWen_0FAA0D02"
        carryCallout["purpose"] = "CONTROL"
        val conMap = HashMap<String, Any>()
        conMap["controlType"] = "CancelDelayRequest"
        conMap["gatewayMac"] = gatewayMac
        // zigbeeMac must be set, or this throws before anything is sent.
        conMap["deviceMac"] = device.zigbeeMac!!
        val actions = HashMap<String, Any>()
        // If the stored actions JSON is null, fromJson returns null and a default
        // DoubleColorTempAction is used instead. The property JSON below works the same way.
        val doubleColorTempAction: DoubleColorTempAction =
                Gson().fromJson(device.actions, DoubleColorTempAction::class.java)
                        ?: DoubleColorTempAction()
        val attributesBean: DoubleColorTempProperty =
                Gson().fromJson(device.property, DoubleColorTempProperty::class.java)
                        ?: DoubleColorTempProperty()
        // duration comes from the stored property and delayTime from the stored actions, and both
        // are converted to Int.
        actions["duration"] = attributesBean.duration.toInt()
        actions["delayTime"] = doubleColorTempAction.delayTime.toInt()
        actions["mode"] = "82"
        conMap["actions"] = actions
        // The nested map is serialized first, so controlParam is a JSON string inside the outer
        // map.
        carryCallout["controlParam"] = Gson().toJson(conMap)
        return repo.deviceApi.cmdDeal(carryCallout)
    }
}
