package com.torbenix.module_device.ui.deviceinfo.tempcontrolpanelinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device

/**
 * Info page of thermostat panels: only the common rows of [DeviceInfoFragment] (name, room, image, MAC, update time).
 */
class TempControlPanelInfoFragment(mDevice: Device) : DeviceInfoFragment<DeviceInfoViewModel>(mDevice) {

    override fun getChildLayoutId(): Int = 0

    override fun initChildView() {
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
    }

    companion object {
        fun newInstance(device: Device): TempControlPanelInfoFragment {
            return TempControlPanelInfoFragment(device)
        }
    }
}
