/*
 * Wraps settingDelayTimeRgbwCommand in easyRequest, with coroutineScope supplying the scope and
 * waiting for its child coroutines before returning.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun GroupRepo.settingDelayTimeRgbwRequest(group: Group, delayTime: Int) =
    coroutineScope { easyRequest { settingDelayTimeRgbwCommand(group, delayTime) } }
