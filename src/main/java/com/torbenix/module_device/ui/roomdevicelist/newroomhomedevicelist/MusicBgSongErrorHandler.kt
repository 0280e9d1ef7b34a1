/*
 * Swallows any error from a song flow, so the caught flow ends without emitting.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import com.torbenix.service_device.db.entity.MusicBgSong

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MusicBgSong>.handleMusicBgSongError(error: Throwable) {
    // 出错时忽略，不做处理
}
