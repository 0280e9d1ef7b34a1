package com.torbenix.module_device.ui.deviceinfo.lampinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device

/**
 * Info page of colour lamps: only the common rows of [DeviceInfoFragment] (name, room, image, MAC, update time).
 */
class LampInfoFragment(mDevice: Device) : DeviceInfoFragment<DeviceInfoViewModel>(mDevice) {

    override fun getChildLayoutId(): Int = 0

    override fun initChildView() {
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
    }

    companion object {
        fun newInstance(device: Device): LampInfoFragment {
            return LampInfoFragment(device)
        }
    }
}
