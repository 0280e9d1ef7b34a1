/*
 * Exposes MusicBgRepo behind the MusicBgService interface, registered with ARouter at
 * DEVICE_MUSIC_BG_SERVICE so other modules reach it by path. Reads pass straight through. Each
 * query first loads the device's gateway from the local database by gatewayId and sends nothing
 * when none is found, so the caller gets no signal in that case. The count queries take the room
 * number from the given state.
 */
package com.torbenix.module_device.serviceimpl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.repo.MusicBgRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.MusicBgSong
import com.torbenix.service_device.db.entity.MusicBgState
import com.torbenix.service_device.service.MusicBgService
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.arouter.DEVICE_MUSIC_BG_SERVICE

/**
 * Background music for other modules (scene editing), through MusicBgRepo; queries go through the
 * device's gateway.
 */
@Route(path = DEVICE_MUSIC_BG_SERVICE)
class MusicBgServiceImpl : MusicBgService {

    /**
     * Left empty: the service holds no state and needs no setup.
     */
    override fun init(context: Context?) {
    }

    override suspend fun fetchMusicBgState(deviceId: String): Flow<MusicBgState> =
        MusicBgRepo.INSTANCE.fetchMusicBgState(deviceId)

    override suspend fun saveMusicBgSongClear() = MusicBgRepo.INSTANCE.saveMusicBgSongClear()

    override suspend fun queryMusicBgMusicCount(device: Device, state: MusicBgState) {
        // A null gatewayId is looked up as an empty string, which ends in the no-gateway case
        // unless a stored gateway has that id.
        GatewayRepo.INSTANCE.fetchLocalGateway(device.gatewayId ?: "")?.let {
            MusicBgRepo.INSTANCE.queryMusicBgMusicCount(it, device, state.roomNumber)
        }
    }

    override suspend fun queryMusicBgVoiceCount(device: Device, state: MusicBgState) {
        GatewayRepo.INSTANCE.fetchLocalGateway(device.gatewayId ?: "")?.let {
            MusicBgRepo.INSTANCE.queryMusicBgVoiceCount(it, device, state.roomNumber)
        }
    }

    override suspend fun queryMusicBgRoomNumber(device: Device) {
        GatewayRepo.INSTANCE.fetchLocalGateway(device.gatewayId ?: "")?.let {
            MusicBgRepo.INSTANCE.queryMusicBgRoomNumber(it, device)
        }
    }

    override suspend fun fetchMusicBgSongs(type: Int, roomNumber: String): Flow<List<MusicBgSong>> =
        MusicBgRepo.INSTANCE.fetchMusicBgSongs(type, roomNumber)
}
