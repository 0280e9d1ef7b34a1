/*
 * Sends a group turn-off command carrying brightness, colour temperature and delay, plus a map
 * holding only the duration read from the group's stored action JSON.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson

internal suspend fun GroupRepo.settingDelayTimeCommand(
    group: Group,
    brightness: Int,
    colorTemperature: Int,
    delayTime: Int
) = sceneApi.cmdGroup(
    groupId = group.id,
    mode = "TurnOffRequest",
    brightness = brightness,
    colorTemperature = colorTemperature,
    delayTime = delayTime,
    // falls back to default properties when the group action can't be parsed
    map = (Gson().fromJson(
        group.action,
        DoubleColorTempProperty::class.java
    ) ?: DoubleColorTempProperty()).run {
        // Only duration is forwarded, so any other parsed properties are dropped.
        hashMapOf("duration" to duration)
    }
)
