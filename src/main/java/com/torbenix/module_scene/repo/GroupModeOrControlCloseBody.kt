/*
 * Sends a group-wide stop-mode command with the duration read from the group's stored action JSON
 * and returns the server response; unlike set-mode, it sends no mode index.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_device.deviceaction.DoubleColorTempProperty
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson
import pers.dpal.common.net.BaseResponse

/**
 *批量关闭模式
 * */
internal suspend fun GroupRepo.groupModeOrControlCloseBody(
    group: Group
): BaseResponse<*> {

    // If parsing yields null, a default property supplies the duration.
    val doubleColor =
        Gson().fromJson(group.action, DoubleColorTempProperty::class.java)
            ?: DoubleColorTempProperty()
    val result: BaseResponse<*> = sceneApi.cmdGroupControlClose(
        group.id,
        "StopModeRequest",
        doubleColor.duration.toInt(),
    )
    return result
}
