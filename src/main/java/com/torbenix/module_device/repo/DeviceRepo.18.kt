package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.DelayedDeviceBean
import com.torbenix.module_device.net.DeviceRetrofitClient
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.TempAndHumSensorAction
import com.example.penn.jz_core.command.device.TempHumiSensorCommand
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.net.BaseResponse

/**
 * All network and database calls are wrapped in Dispatchers.IO, so the suspend functions can be
 * called from the main thread.
 */
class DeviceRepo {
    val deviceDao=db.deviceDao()
    private val deviceApi = DeviceRetrofitClient.getApiService()
    /**
     * 设置温湿度报警范围
     */
    suspend fun controlTempHumSensorRange(
        gateway: Gateway,
        device: Device,
        tempTop: String,
        tempBottom: String,
        humTop: String,
        humBottom: String
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        val command = TempHumiSensorCommand.getInstance()
        val method = command.getConfigTempHumRangeCmd(
            gateway.zigbeeMac,
            device.zigbeeMac,
            tempTop,
            tempBottom,
            humTop,
            humBottom
        )
        // Only the gateway MAC is asserted non-null here; a null gateway MAC throws before any
        // command is sent, while the device MAC is passed through to the command builder
        // unchecked.
        val result= deviceApi.cmdSend(gateway.zigbeeMac!!,method)
        if (result.success){
            // The cached actions JSON is updated only after the gateway reports success, so a
            // failed send leaves the stored alarm range unchanged. If actions is empty or parses
            // to null, a fresh TempAndHumSensorAction is used, so other fields keep their
            // defaults.
            device.actions = Gson().toJson(
                (Gson().fromJson(device.actions, TempAndHumSensorAction::class.java) ?: TempAndHumSensorAction()).apply {this.tempAlarmTop=tempTop
                    // The bottom values map to the "Gorge" fields and the top values to the "Top"
                    // fields, for both temperature and humidity.
                    this.tempAlarmGorge=tempBottom
                    this.humidityAlarmGorge=humBottom
                    this.humidityAlarmTop=humTop})
           // The device is saved only after its actions string has been rewritten, so the stored
           // record matches what the gateway accepted.
           modifyDeviceAction(device)
        }
        // The gateway response is returned as-is whether or not the local update ran, so callers
        // must check success themselves.
        result
    }

    suspend fun controlDoubleColorTempSwitch(
        gatewayMac: String,
        device: Device,
        open: Boolean
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doControlDoubleColorTempSwitch(device, open, gatewayMac)
    }

    /**
     * 温度
     */
    suspend fun controlDoubleColorTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // delayTime and duration are accepted but not forwarded, so callers' values have no effect
        // here.
        doControlDoubleColorTemp(device, gatewayMac)
    }

    /**
     * 色温灯
     */
    suspend fun controlBrightnessColorTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doControlBrightnessColorTemp(gatewayMac, device)
    }

    /**
     * 彩色灯
     */
    suspend fun controlColorTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doControlColorTemp(gatewayMac, device)
    }

    // 打开温度
    suspend fun openDeobleTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // Only delayTime is forwarded; duration is ignored.
        doOpenDeobleTemp(gatewayMac, device, delayTime)
    }

    // 关闭温度
    suspend fun closeDeobleTemp(
        gatewayMac: String,
        device: Device,
        delayTime: Int = 0,
        duration: Int = 0
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doCloseDeobleTemp(gatewayMac, device)
    }

    // 重连
    suspend fun reconnectionDevice(
        gatewayMac: String,
        device: Device
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doReconnectionDevice(gatewayMac, device)
    }

    // 遥控器档位
    suspend fun updateRemoteGear(
        deviceId: String,
        gearValue: Int
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doUpdateRemoteGear(gearValue, deviceId)
    }

    // 设置延迟时间
    suspend fun settingDelayTime(
        gatewayMac: String,
        device: Device,
        delayTime: Int
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doSettingDelayTime(gatewayMac, device, delayTime)
    }


    //查询设备延迟时间
    suspend fun queryDevicedelaytime(gatewayMac: String): BaseResponse<DelayedDeviceBean> = withContext(Dispatchers.IO) {
        doQueryDevicedelaytime(gatewayMac)
    }

    suspend fun newcancelSendingDelay(
        gatewayMac: String,
        device: Device
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        doNewcancelSendingDelay(gatewayMac, device)
    }

    /**
     * Each fetch reads only the devices of the given gateway id.
     */
    suspend fun fetchAllColorDevices(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDevices(gatewayId)
    }

    suspend fun fetchAllLamps(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllLamps(gatewayId)
    }
    //查询所有窗帘
    suspend fun fetchAllDeviceCurtains(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDeviceCurtains(gatewayId)
    }


    suspend fun fetchAllColorDeviceTemper(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDevicesTemper(gatewayId)
    }
    //色温设备 
    suspend fun fetchAllColorDeviceLamp(gatewayId: String) = withContext(Dispatchers.IO) {
        deviceDao.getAllDevicesLamp(gatewayId)
    }
}
