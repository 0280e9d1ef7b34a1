/*
 * Music control calls: each looks up the device's gateway in the local database and passes the
 * zone from musicBgState to MusicBgRepo.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.musicbg

import com.torbenix.module_device.repo.MusicBgRepo
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.MusicBgState
import kotlinx.coroutines.flow.Flow

class MusicBgViewModel : DeviceDetailViewModel() {

    private val musicBgRepo = MusicBgRepo.INSTANCE
    /**
     * Replaced by the page on each collected state; until then the default MusicBgState's
     * roomNumber is the zone sent.
     */
    var musicBgState = MusicBgState()

    fun fetchMusicBgState(deviceId: String): Flow<MusicBgState> = musicBgRepo.fetchMusicBgState(deviceId)

    suspend fun controlMusicPlay(device: Device, play: Boolean) {
        // Both !! throw when the device has no gatewayId or no stored gateway, and the exception
        // reaches the caller; the next two methods do the same.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        musicBgRepo.controlMusicBgPlay(gateway, device, musicBgState.roomNumber, play)
    }

    suspend fun controlMusicBgNext(device: Device) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        musicBgRepo.controlMusicBgNext(gateway, device, musicBgState.roomNumber)
    }

    suspend fun controlMusicBgPrev(device: Device) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        musicBgRepo.controlMusicBgPrev(gateway, device, musicBgState.roomNumber)
    }
}
