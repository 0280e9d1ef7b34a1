/*
 * Backs a screen for picking a device function in a scene's execute step, forwarding each request
 * to one of three places. SceneUtil builds empty execute-device entries. DeviceService and
 * MusicBgService are looked up through ARouter on every call, with no cached reference. SceneRepo
 * sends the air-conditioner commands and returns their BaseResponse. Music background methods come
 * in two kinds: query methods return nothing, while fetch methods return Flows the caller
 * collects.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail

import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.module_scene.util.SceneUtil
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.MusicBgSong
import com.torbenix.service_device.db.entity.MusicBgState
import com.torbenix.service_device.service.DeviceService
import com.torbenix.service_device.service.MusicBgService

import kotlinx.coroutines.flow.Flow

import pers.dpal.common.net.BaseResponse

class SelectFunctionDetailViewModel : ViewModel() {
    /**
     * The single shared repository instance; every air-conditioner method below delegates to it
     * unchanged.
     */
    val sceneRepo = SceneRepo.INSTANCE
    var device: Device? = null
    /**
     * Same as the three-argument overload below, but also passes newDevice through to SceneUtil.
     */
    fun getEmptyExecuteDevice(
        device: Device?,
        gatewayMac: String,
        state: Int,
        newDevice: Device?
    ): SmartExecuteDevice {
        return SceneUtil.getEmptySceneExecuteDevice(device, gatewayMac, state, newDevice)
    }

    fun getEmptyExecuteDevice(
        device: Device?,
        gatewayMac: String,
        state: Int
    ): SmartExecuteDevice {
        return SceneUtil.getEmptySceneExecuteDevice(device, gatewayMac, state)
    }

    suspend fun getGateway(): Gateway {
        // The !! means a null local gateway throws a NullPointerException here instead of
        // returning, so callers must handle that exception.
        return ARouter.getInstance().navigation(DeviceService::class.java).fetchLocalGateway()!!
    }

    suspend fun getDevice(deviceId: String): Device {
        return ARouter.getInstance().navigation(DeviceService::class.java).getIRDevice(deviceId)
    }

    /**
     * Values are only produced when the returned Flow is collected.
     */
    suspend fun fetchMusicBgState(deviceId: String): Flow<MusicBgState> {
        return ARouter.getInstance().navigation(MusicBgService::class.java)
            .fetchMusicBgState(deviceId)
    }
    /**
     * Takes no device or room, so it does not depend on which device the screen shows.
     */
    suspend fun fetchMusicBgDelete(){
        ARouter.getInstance().navigation(MusicBgService::class.java)
            .saveMusicBgSongClear()
    }
    suspend fun queryMusicBgMusicCount(device: Device, musicBgState: MusicBgState) {
        ARouter.getInstance().navigation(MusicBgService::class.java)
            .queryMusicBgMusicCount(device, musicBgState)
    }

    suspend fun queryMusicBgVoiceCount(device: Device, musicBgState: MusicBgState) {
        ARouter.getInstance().navigation(MusicBgService::class.java)
            .queryMusicBgVoiceCount(device, musicBgState)
    }

    /** Asks the host for its state (room number first), when none is stored yet. */
    suspend fun queryMusicState(device: Device) = queryMusicBgRoomNumber(device)

    suspend fun queryMusicBgRoomNumber(device: Device) {
        ARouter.getInstance().navigation(MusicBgService::class.java)
            .queryMusicBgRoomNumber(device)
    }

    /**
     * Differs from fetchMusicBgVoices only in the first argument, 0 here and 1 there; both lists
     * are limited to the state's roomNumber.
     */
    suspend fun fetchMusicBgMusics(musicBgState: MusicBgState): Flow<List<MusicBgSong>> {
        return ARouter.getInstance().navigation(MusicBgService::class.java).fetchMusicBgSongs(
            0, musicBgState.roomNumber
        )
    }

    suspend fun fetchMusicBgVoices(musicBgState: MusicBgState): Flow<List<MusicBgSong>> {
        return ARouter.getInstance().navigation(MusicBgService::class.java).fetchMusicBgSongs(
            1, musicBgState.roomNumber
        )
    }

    //空调伴侣开关
    suspend fun airConditionerSwitch(device: Device, enable: Boolean): BaseResponse<String> {
        return sceneRepo.airConditionerSwitch(device, enable)
    }

    //空调控制
    suspend fun airConditioningPartnerAll(
        device: Device,
        enable: Boolean,
        mode: String,
        fanSpeed: String,
        temp: String
    ): BaseResponse<String> {
        // Only the enabled branch uses mode, fanSpeed and temp; for example enable=false with mode
        // "cool" calls airConditioningPartnerOff(device, false) and drops the mode.
        return if (enable) {
            sceneRepo.airConditioningPartnerAll(
                device, mode, fanSpeed, temp
            )
        } else {
            sceneRepo.airConditioningPartnerOff(
                device, enable
            )
        }
    }

    /**
     * Both devices and all three strings are passed on unchanged, so any validation of them
     * happens inside SceneRepo.
     */
    suspend fun centerAirConditionerSwitchOrModeOrSpeed(
        device: Device,
        mDevice: Device,
        mode: String,
        speed: String,
        temp: String
    ): BaseResponse<String> {
        return sceneRepo.centerAirConditionerSwitchOrModeOrSpeed(
            device, mDevice, mode, speed, temp
        )
    }

    suspend fun airConditioningMode(device: Device, model: String): BaseResponse<String> {
        return sceneRepo.airConditioningMode(device, model)
    }

    suspend fun airConditioningWindSpeed(device: Device, model: String): BaseResponse<String> {
        return sceneRepo.airConditioningWindSpeed(device, model)
    }

    /**
     * The target temperature is a Double here, while the other temperature parameters in this
     * class are Strings.
     */
    suspend fun airAdditionAndSubtraction(device: Device, targetTemperature: Double): BaseResponse<String> {
        return sceneRepo.airAdditionAndSubtraction(device, targetTemperature)
    }
}
