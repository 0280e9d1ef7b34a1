/*
 * Runs settingDelayLampTimeCommand through easyRequest inside a coroutineScope, which waits for
 * any coroutines started there before returning.
 */
package com.torbenix.module_scene.repo

import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun GroupRepo.settingDelayLampTimeRequest(group: Group, delayTime: Int) =
    coroutineScope { easyRequest { settingDelayLampTimeCommand(group, delayTime) } }
