/*
 * Swallows any error from a music state flow, so the caught flow ends without emitting.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import com.torbenix.service_device.db.entity.MusicBgState

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MusicBgState>.handleMusicBgStateError(error: Throwable) {
    // 出错时忽略，不做处理
}
