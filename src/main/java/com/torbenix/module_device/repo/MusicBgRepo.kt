/*
 * Reads music state and songs as flows from the MusicBgState and MusicBgSong stores, and sends
 * query and control frames through the device's gateway with cmdSend on the IO dispatcher. The
 * three private send overloads build on one another. The DeviceQuery and DeviceControl forms build
 * the frame with MusicBackgroundCommand from the gateway MAC, the device zigbeeMac and the room
 * number. They then pass it to the lambda form, which resolves the MAC and does the sending.
 */
package com.torbenix.module_device.repo

import com.example.penn.jz_core.command.device.MusicBackgroundCommand
import com.example.penn.jz_core.command.device.MusicBackgroundCommand.DeviceControl
import com.example.penn.jz_core.command.device.MusicBackgroundCommand.DeviceQuery
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.MusicBgSong
import com.torbenix.service_device.db.entity.MusicBgState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/**
 * Background-music devices: their state and song lists as last reported (kept by MusicBgState and
 * MusicBgSong), and the query and control frames sent to them through their gateway.
 */
class MusicBgRepo private constructor() {

    companion object {
        val INSTANCE: MusicBgRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MusicBgRepo()
        }
    }

    private val deviceApi = DeviceRetrofitClient.getApiService()
    private val command = MusicBackgroundCommand.getInstance()

    /**
     * Only the latest stored state is used; if it is missing or belongs to another device, a new
     * MusicBgState for deviceId is emitted instead, so the flow never emits null.
     */
    fun fetchMusicBgState(deviceId: String): Flow<MusicBgState> =
        MusicBgState.lastOne().map { it?.takeIf { state -> state.deviceId == deviceId } ?: MusicBgState(deviceId) }

    /** Songs (type 0) or voices (type 1) of the device in the given zone. */
    fun fetchMusicBgSongs(type: Int, roomNumber: String): Flow<List<MusicBgSong>> = MusicBgSong.findInAll(type)

    /** The index-th song (type 0) or voice (type 1), if it has been reported. */
    fun fetchMusicBgSong1(type: Int, index: Int, roomNumber: String): Flow<MusicBgSong?> =
        fetchMusicBgSongs(type, roomNumber).map { it.getOrNull(index) }

    fun saveMusicBgSongClear() = MusicBgSong.deleteAll()

    /**
     * A null gateway zigbeeMac becomes an empty string, used both as the request target and inside
     * the frame.
     */
    private suspend fun send(gateway: Gateway, cmd: (String) -> String): BaseResponse<String> =
        withContext(Dispatchers.IO) {
            val gatewayMac = gateway.zigbeeMac ?: ""
            deviceApi.cmdSend(gatewayMac, cmd(gatewayMac))
        }

    private suspend fun send(gateway: Gateway, device: Device, roomNumber: String, query: DeviceQuery) =
        send(gateway) { mac -> command.getQueryCmd(mac, device.zigbeeMac, roomNumber, query) }

    private suspend fun send(gateway: Gateway, device: Device, roomNumber: String, control: DeviceControl) =
        send(gateway) { mac -> command.getControlCmd(mac, device.zigbeeMac, roomNumber, control) }

    /**
     * The query methods differ only in the DeviceQuery they send; nothing here reads the device's
     * reply, only the send response is returned.
     */
    suspend fun queryMusicBgPlaying(gateway: Gateway, device: Device, roomNumber: String) =
        send(gateway, device, roomNumber, DeviceQuery.MUSIC_PLAYING)

    suspend fun queryMusicBgMusicCount(gateway: Gateway, device: Device, roomNumber: String) =
        send(gateway, device, roomNumber, DeviceQuery.MUSIC_NUM)

    suspend fun queryMusicBgVoiceCount(gateway: Gateway, device: Device, roomNumber: String) =
        send(gateway, device, roomNumber, DeviceQuery.VOICE_NUM)

    /** Asks the device for its info, which carries its zone (room number). */
    suspend fun queryMusicBgRoomNumber(gateway: Gateway, device: Device) =
        send(gateway, device, "", DeviceQuery.DEVICE_INFO)

    suspend fun controlMusicBgNext(gateway: Gateway, device: Device, roomNumber: String) =
        send(gateway, device, roomNumber, DeviceControl.NEXT_MUSIC)

    suspend fun controlMusicBgPrev(gateway: Gateway, device: Device, roomNumber: String) =
        send(gateway, device, roomNumber, DeviceControl.PREVIOUS_MUSIC)

    /**
     * true sends PLAY and false sends PAUSE; there is no toggle, so the caller must know which one
     * it wants.
     */
    suspend fun controlMusicBgPlay(gateway: Gateway, device: Device, roomNumber: String, play: Boolean) =
        send(gateway, device, roomNumber, if (play) DeviceControl.PLAY else DeviceControl.PAUSE)
}
