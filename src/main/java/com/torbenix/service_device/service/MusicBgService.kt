/*
 * ARouter provider contract for the background-music device. Its suspend calls query a device's
 * room number and its music and voice counts, and clear saved songs. Others return Flows of a
 * device's play state and of song lists by type and room number.
 */
package com.torbenix.service_device.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.MusicBgSong
import com.torbenix.service_device.db.entity.MusicBgState
import kotlinx.coroutines.flow.Flow

/** The background-music device's state and song lists, looked up through ARouter. */
interface MusicBgService : IProvider {
    suspend fun fetchMusicBgState(deviceId: String): Flow<MusicBgState>
    suspend fun saveMusicBgSongClear()
    suspend fun queryMusicBgMusicCount(device: Device, state: MusicBgState)
    suspend fun queryMusicBgVoiceCount(device: Device, state: MusicBgState)
    suspend fun queryMusicBgRoomNumber(device: Device)
    suspend fun fetchMusicBgSongs(type: Int, roomNumber: String): Flow<List<MusicBgSong>>
}
