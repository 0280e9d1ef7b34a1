/*
 * Backs a room's device list by exposing paged and flow-based reads of locally stored devices and
 * rooms, and by forwarding control commands for lights, curtains, clothes hangers, air
 * conditioners, heaters, temperature panels and background music to per-type repositories. Most
 * control methods first look up a gateway in the local store, by the device's gatewayId or by a
 * home id, and pass it or its zigbeeMac on. Several methods rewrite the device's stored actions
 * JSON: the light-switch and central AC paths write it before the remote call whatever its
 * outcome, while controlACSwitch and controlACTemp write only when the response reports success.
 * musicBgState is shared state whose roomNumber is read by every music call except
 * fetchMusicBgState.
 */
package com.torbenix.module_device.ui.roomdevicelist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.ACRepo
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.repo.HeaterRepo
import com.torbenix.module_device.repo.MusicBgRepo
import com.torbenix.module_device.repo.TempControlPanelRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.MusicBgState
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_home.service.HomeService
import com.google.gson.Gson

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class RoomDeviceListViewModel : ViewModel() {
    /**
     * repo and gatewayRepo are public, so callers can reach them directly; the other repositories
     * are only used through this class.
     */
    val repo = DeviceRepo.INSTANCE
    val gatewayRepo = GatewayRepo.INSTANCE
    private val acRepo = ACRepo.INSTANCE
    private val heaterRepo = HeaterRepo.INSTANCE
    private val acPanelRepo = TempControlPanelRepo.INSTANCE
    private val musicBgRepo = MusicBgRepo.INSTANCE

    /**
     * Starts as a default MusicBgState and has to be set for the target device before
     * fetchMusicBgSong or any music control call, since those read its roomNumber.
     */
    var musicBgState = MusicBgState()

    suspend fun fetchMusicBgState(deviceId: String) = musicBgRepo.fetchMusicBgState(deviceId)

    /**
     * The first argument is always 0; only the index and the cached room number vary.
     */
    suspend fun fetchMusicBgSong(index: Int) =
        musicBgRepo.fetchMusicBgSong1(0, index, musicBgState.roomNumber)

    suspend fun controlDeviceWiFiSwitch(device: Device) {
        repo.controlWiFiDeviceSwitch(device)
    }

    suspend fun controlDeviceSwitch(device: Device) {
        // A null gatewayId throws here, before any local write, but a missing gateway only throws
        // at the gateway!! below, after the local update has already run.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)
        // The local state is only updated when switchState is non-null; the remote switch command
        // below is sent either way.
        device.switchState?.apply {
            repo.updateByswitchState(device.id, this)

            // Gson returns null for null actions, and the fallback below then starts from an empty
            // action object.
            var doubleColorTempActions: DoubleColorTempAction? =
                Gson().fromJson<DoubleColorTempAction>(
                    device.actions,
                    DoubleColorTempAction::class.java
                )
            if (doubleColorTempActions == null) {
                doubleColorTempActions = DoubleColorTempAction()
            }
            doubleColorTempActions.setColorTemperature?.let {
                doubleColorTempActions.setColorTemperature = it
            }
            doubleColorTempActions.setBrightness?.let {
                doubleColorTempActions.setBrightness = it
            }
            // Only switchState changes; the other parsed fields pass through unchanged into the
            // rewritten JSON.
            doubleColorTempActions.switchState = this
            doubleColorTempActions.mode?.let {
                doubleColorTempActions.mode = it
            }

            val json = Gson().toJson(doubleColorTempActions)

            repo.updateByDeviceId(device.id, json)
        }

        // Devices whose od equals this literal get a dedicated switch command; both branches send
        // the gateway's zigbeeMac, or "" when it is absent.
        if (device.od == "0FAA0E02") {
            repo.controlDevice0FAA0E02Switch(device, gateway!!.zigbeeMac ?: "")
        } else
            repo.controlDeviceSwitch(device, gateway!!.zigbeeMac ?: "")
    }

    /**
     * The cached actions are rewritten with switchState "01" for open and "00" for closed before
     * the remote call, so local state changes even if the returned response reports failure. The
     * acAddress and zhudeviceId arguments go only to the remote call and do not replace the cached
     * acAddress.
     */
    suspend fun controlCenterACSwitch(
        device: Device,
        open: Boolean,
        acAddress: String,
        zhudeviceId: String
    ): BaseResponse<String> {

        var doubleColorTempActions: CenterAcAction? =
            Gson().fromJson<CenterAcAction>(device.actions, CenterAcAction::class.java)
        if (doubleColorTempActions == null) {
            doubleColorTempActions = CenterAcAction()
        }
        doubleColorTempActions.acAddress?.let {
            doubleColorTempActions.acAddress = it
        }
        doubleColorTempActions.errorCode?.let {
            doubleColorTempActions.errorCode = it
        }
        doubleColorTempActions.indoorTemperature?.let {
            doubleColorTempActions.indoorTemperature = it
        }
        doubleColorTempActions.mode?.let {
            doubleColorTempActions.mode = it
        }
        doubleColorTempActions.setTemperature?.let {
            doubleColorTempActions.setTemperature = it
        }
        doubleColorTempActions.speed?.let {
            doubleColorTempActions.speed = it
        }
        doubleColorTempActions.switchState = if (open) "01" else "00"

        val json = Gson().toJson(doubleColorTempActions)
        repo.updateByDeviceId(device.id, json)

        return repo.setSwitchOpenorClose(device, open, acAddress, zhudeviceId)
    }

    /**
     * Cold flow: nothing runs until it is collected, and each collection looks up the gateway
     * again and emits the single response; a null gatewayId or a missing gateway throws to the
     * collector.
     */
    fun controlClothesHangerHeight(device: Device, height: Int) = flow {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        emit(repo.controlClothesHangerHeight(gateway, device, height))
    }

    /**
     * Fire-and-forget in viewModelScope; the gateway comes from the home id saved in SPUtil, not
     * from the device, and progress is sent as a decimal string, e.g. 45 becomes "45".
     */
    fun controlCurtainPercent(device: Device, progress: Int) {
        viewModelScope.safeLaunch {
            val gateway = gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))!!
            repo.controlCurtainPercent(device, progress.toString(), gateway.zigbeeMac!!)
        }
    }

    /**
     * 直接远程操作，成功后更新数据库
     */
    suspend fun controlACSwitch(device: Device, open: Boolean) {
        val gateway = gatewayRepo.fetchLocalHomeGateway2(device.homeId!!)!!
        // If deviceId is null or acRepo finds no device, subDevice?.zigbeeMac!! throws before any
        // command is sent.
        val subDevice = device.deviceId?.let { acRepo.getDevice(it) }
        val response = acRepo.controlAcSwitch(gateway.zigbeeMac!!, subDevice?.zigbeeMac!!, open)
        if (response.success) {
            // Null actions fall back to an empty ACAction parsed from "{}", so open is set on a
            // fresh object; the caller's Device instance is mutated before being saved.
            val action = Gson().fromJson(device.actions, ACAction::class.java)
                ?: Gson().fromJson("{}", ACAction::class.java)
            action.open = open
            device.actions = Gson().toJson(action)

            repo.saveDevice(device)
        }
    }


    /**
     * Same write-then-send order as controlCenterACSwitch, but this method stores tem as
     * setTemperature and always marks the switch as on ("01"), whatever the previous state was.
     */
    suspend fun controlCenterACTemp(
        zhudeviceId: String,
        acAddress: String,
        tem: String,
        device: Device
    ): BaseResponse<String> {

        var doubleColorTempActions: CenterAcAction? =
            Gson().fromJson<CenterAcAction>(device.actions, CenterAcAction::class.java)
        if (doubleColorTempActions == null) {
            doubleColorTempActions = CenterAcAction()
        }
        doubleColorTempActions.acAddress?.let {
            doubleColorTempActions.acAddress = it
        }
        doubleColorTempActions.errorCode?.let {
            doubleColorTempActions.errorCode = it
        }
        doubleColorTempActions.indoorTemperature?.let {
            doubleColorTempActions.indoorTemperature = it
        }
        doubleColorTempActions.mode?.let {
            doubleColorTempActions.mode = it
        }
        doubleColorTempActions.setTemperature = tem
        doubleColorTempActions.speed?.let {
            doubleColorTempActions.speed = it
        }
        doubleColorTempActions.switchState = "01"

        val json = Gson().toJson(doubleColorTempActions)
        repo.updateByDeviceId(device.id, json)


        return repo.setCenterAcTemperature(zhudeviceId, acAddress, tem)
    }


    /**
     * Mirrors controlACSwitch; the temperature is cached as a string, e.g. 26 becomes "26", and
     * only after a successful response.
     */
    suspend fun controlACTemp(device: Device, temp: Int) {
        val gateway = gatewayRepo.fetchLocalHomeGateway2(device.homeId!!)!!
        val subDevice = device.deviceId?.let { acRepo.getDevice(it) }
        val response = acRepo.controlACTemp(gateway.zigbeeMac!!, subDevice?.zigbeeMac!!, temp)
        if (response.success) {
            val action = Gson().fromJson(device.actions, ACAction::class.java)
                ?: Gson().fromJson("{}", ACAction::class.java)
            action.tem = temp.toString()
            device.actions = Gson().toJson(action)

            repo.saveDevice(device)
        }
    }

    /**
     * Pages hold 10 items and the first load holds 30; a load is triggered within 4 items of an
     * edge, and pages are dropped once 200 items are held. The factory lambda builds a new paging
     * source on each invalidation.
     */
    fun fetchLocalRoomDevicePager(roomId: String) = Pager(
        config = PagingConfig(
            pageSize = 10,
            prefetchDistance = 4,
            initialLoadSize = 30,
            maxSize = 200,
        ),
        pagingSourceFactory = { repo.fetchLocalRoomDevicePagingSource(roomId) }
    ).flow

    suspend fun fetchLocalRooms(): Flow<List<Room>>? {
        // The service is resolved through ARouter; when it cannot be resolved the method returns
        // null, so callers must handle a null flow.
        val service = ARouter.getInstance().navigation(HomeService::class.java)
        return service?.flowLocalRooms()
    }

    fun fetchLocalRoomDeviceFlow(roomId: String): Flow<List<Device>> {
        return flow {
            // catch only swallows upstream failures, so the returned flow just completes; an
            // exception thrown by a downstream collector during emit is not caught here.
            repo.fetchLocalRoomDeviceFlow(roomId).catch {
                // 忽略异常
            }.collect {
                emit(it)
            }

        }
    }

    fun fetchLocalRoomHomeDeviceFlow(homeId: String) = flow {
        // With no local gateway for the home, the flow completes without emitting; devices are
        // then read by the gateway's id, not by the home id.
        gatewayRepo.fetchLocalHomeGateway2(homeId)?.let {
            repo.fetchLocalRoomHomeDeviceFlow(it.id).catch {
                // 忽略异常
            }.collect {
                emit(it)
            }
        }
    }

    suspend fun queryMusicBgPlaying(device: Device) {
        // All music commands here need a non-null gatewayId and a stored gateway, and they send
        // the cached roomNumber rather than one taken from the device.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        musicBgRepo.queryMusicBgPlaying(gateway, device, musicBgState.roomNumber)
    }

    suspend fun controlMusicBgNext(device: Device) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        musicBgRepo.controlMusicBgNext(gateway, device, musicBgState.roomNumber)
    }

    suspend fun controlMusicBgPrev(device: Device) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        musicBgRepo.controlMusicBgPrev(gateway, device, musicBgState.roomNumber)
    }

    suspend fun controlMusicPlay(device: Device, play: Boolean) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        musicBgRepo.controlMusicBgPlay(gateway, device, musicBgState.roomNumber, play)
    }

    suspend fun controlHeaterSwitch(device: Device, open: Boolean) {
        // The heater and temperature panel methods below follow the same lookup pattern and throw
        // on a null gatewayId or a missing gateway.
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        heaterRepo.controlSwitch(gateway, device, open)
    }

    suspend fun controlHeaterTemp(device: Device, temp: Int) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        heaterRepo.controlHeaterTemp(gateway, device, temp)
    }

    suspend fun controlTempControlSwitch(device: Device, open: Boolean) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        acPanelRepo.controlTempControlSwitch(gateway, device, open)
    }

    suspend fun controlTempControlACTemp(device: Device, temp: Int) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        acPanelRepo.controlACTemp(gateway, device, temp)
    }

    suspend fun controlTempControlHeatTemp(device: Device, temp: Int) {
        val gateway = gatewayRepo.fetchLocalGateway(device.gatewayId!!)!!
        acPanelRepo.controlHeatTemp(gateway, device, temp)
    }

    /**
     * 修改设备的排序
     */
    suspend fun setdevicesSort(it: List<Device>) {
        repo.updateDeviceWithoutDeal(it)
    }

    /**
     * 修改设备的排序
     */
    suspend fun updatesetdevicesSort(it: Device) {
        repo.updateSetDevicesSort(it)
    }
}
