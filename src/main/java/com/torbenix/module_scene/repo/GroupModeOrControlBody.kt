/*
 * Sends a group-wide set-mode command with the chosen mode index and the duration read from the
 * group's stored action JSON, then returns the server response.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson
import pers.dpal.common.net.BaseResponse

/**
 *批量设置模式
 * */
internal suspend fun GroupRepo.groupModeOrControlBody(
    group: Group,
    modeIndex: Int
): BaseResponse<*> {
    // If Gson returns null for the action, a default property supplies the duration.
    val doubleColor =
        Gson().fromJson(group.action, DoubleColorTempProperty::class.java)
            ?: DoubleColorTempProperty()
    val result: BaseResponse<*> = sceneApi.cmdGroupControl(
        group.id,
        "SetModeRequest",
        modeIndex,
        doubleColor.duration.toInt()
    )
    return result
}
