package com.torbenix.module_device.ui.devicedetail.zigbee.curtain

import androidx.lifecycle.viewModelScope
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import pers.dpal.common.extension.safeLaunch

/**
 * 窗帘: open ("01"), close ("02"), stop ("04") and position commands for the page's device.
 */
class CurtainViewModel : DeviceDetailViewModel() {

    /** The position last asked for; -1 when none is pending. */
    var controlPosition: Int = -1

    fun openCurtain() = controlSwitch("01")

    fun closeCurtain() = controlSwitch("02")

    fun stopCurtain() = controlSwitch("04")

    fun controlCurtainPercent(progress: Int) {
        val device = mDevice ?: return
        viewModelScope.safeLaunch { controlDevicePercentageSwitch(device, progress) }
    }

    private fun controlSwitch(state: String) {
        val device = mDevice ?: return
        device.switchState = state
        viewModelScope.safeLaunch { controlDeviceSwitch(device) }
    }
}
