/*
 * Hands a WiFi curtain's timer list to the shared device repository and returns its response
 * unchanged. The view model adds no state or checks of its own.
 */
package com.torbenix.module_device.ui.devicedetail.wifi.curtain.time.settime

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.WifiCurtain

import pers.dpal.common.net.BaseResponse

class SetWifiCurtainTimerViewModel : DeviceDetailViewModel() {

    suspend fun setWiFiDeviceTime(
        device: Device,
        timerArray: ArrayList<WifiCurtain.Timer.TimerBean.TimerArrayBean>
    ): BaseResponse<String> = deviceRepo.setWiFiDeviceTime(device, timerArray)
}
