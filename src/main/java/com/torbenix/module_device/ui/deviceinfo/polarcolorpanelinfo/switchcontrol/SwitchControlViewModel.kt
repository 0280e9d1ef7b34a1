package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchcontrol

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo

import pers.dpal.common.net.BaseResponse

/** Adds a custom panel linkage (what the target does when the panel button opens or closes). */
open class SwitchControlViewModel : ViewModel() {
    val deviceRepo = DeviceRepo.INSTANCE

    suspend fun switchCustomizeNetWork(
        endId: String, startDeviceId: String, actions: String, endType: String, mode: String, startSwitchState: String
    ): BaseResponse<Boolean> = deviceRepo.switchCustomizeNetWork(endId, startDeviceId, actions, endType, mode, startSwitchState)
}
