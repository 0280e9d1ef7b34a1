package com.torbenix.module_device.ui.deviceinfo.smartlockinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device

/**
 * Info page of smart locks: only the common rows of [DeviceInfoFragment] (name, room, image, MAC, update time).
 */
class SmartLockInfoFragment(mDevice: Device) : DeviceInfoFragment<DeviceInfoViewModel>(mDevice) {

    override fun getChildLayoutId(): Int = 0

    override fun initChildView() {
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
    }

    companion object {
        fun newInstance(device: Device): SmartLockInfoFragment {
            return SmartLockInfoFragment(device)
        }
    }
}
