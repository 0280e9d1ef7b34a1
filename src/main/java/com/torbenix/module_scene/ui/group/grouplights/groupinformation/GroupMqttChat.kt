package com.torbenix.module_scene.ui.group.grouplights.groupinformation

import org.json.JSONObject

/**
 * Group commands for the gateway, sent over MQTT by [GroupInformationViewModel.synTuYa].
 */
object GroupMqttChat {

    /** Unbinds one device from a group: mode 04 with the relation, the device, the gateway model and the group kind. */
    fun unBindDeviceGroupJsonUuid(relationId: String?, deviceId: String, model: String?, type: String): JSONObject =
        JSONObject().put("type", "group").put("mode", "04").put("relationId", relationId)
            .put("deviceId", deviceId).put("model", model).put("groupType", type)
}
