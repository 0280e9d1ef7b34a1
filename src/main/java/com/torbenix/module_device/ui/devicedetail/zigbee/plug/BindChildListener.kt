package com.torbenix.module_device.ui.devicedetail.zigbee.plug

import android.view.View
import pers.dpal.common.extension.safeLaunch

/** The plug's switch tile: sends the opposite of the device's switch state ("01" on, "02" off). */
internal class BindChildListener(private val fragment: Plug2Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.vibrate()
        fragment.safeLaunch {
            fragment.mDevice.switchState = if (fragment.mDevice.switchState == "01") "02" else "01"
            fragment.viewModel.controlDeviceSwitch(fragment.mDevice)
        }
    }
}
