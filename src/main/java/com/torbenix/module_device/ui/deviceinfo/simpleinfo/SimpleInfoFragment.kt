package com.torbenix.module_device.ui.deviceinfo.simpleinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device

/**
 * Info page of the devices without settings of their own: only the common rows of [DeviceInfoFragment] (name, room, image, MAC, update time).
 */
class SimpleInfoFragment(mDevice: Device) : DeviceInfoFragment<DeviceInfoViewModel>(mDevice) {

    override fun getChildLayoutId(): Int = 0

    override fun initChildView() {
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
    }

    companion object {
        fun newInstance(device: Device): SimpleInfoFragment {
            return SimpleInfoFragment(device)
        }
    }
}
