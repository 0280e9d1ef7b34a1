/*
 * Runs settingDelayTimeCommand through easyRequest inside coroutineScope, so the call returns only
 * after coroutines started within that scope finish.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun GroupRepo.settingDelayTimeRequest(
    group: Group,
    brightness: Int,
    colorTemperature: Int,
    delayTime: Int
) = coroutineScope {
    easyRequest {
        settingDelayTimeCommand(group, brightness, colorTemperature, delayTime)
    }
}
