/*
 * Generic on/off page for Zigbee devices. The state shown comes from mDevice at start and
 * afterwards from each device passed to onDeviceChanged. A tap on the switch flips mDevice's
 * switchState and sends the whole device as the command.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.simple

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.fragment_device_switch_page.*
import pers.dpal.common.extension.safeLaunch

/**
 * 通用设备页 (any od without its own page): the device's on/off state, and a tap on the switch sends the other state.
 */
open class SimpleFragment(device: Device) : ZigbeeDeviceDetailFragment<DeviceDetailViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = SimpleFragment(device)
    }

    override fun getChildLayoutId(): Int = R.layout.fragment_device_switch_page

    override fun initChildView() {
        showState(mDevice)
    }

    /**
     * Nothing to load here; updates arrive through onDeviceChanged.
     */
    override fun initChildData() {
    }

    override fun bindChildListener() {
        tv_device_switch.setOnClickListener {
            vibrate()
            safeLaunch {
                // mDevice is changed before sending so the command carries the target state: "01"
                // becomes "02", and "02" or any other value becomes "01".
                mDevice.switchState = if (mDevice.switchState == "01") "02" else "01"
                viewModel.controlDeviceSwitch(mDevice)
            }
        }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        showState(device)
    }

    private fun showState(device: Device) {
        // Any state other than "01", null included, shows as off.
        tv_device_state.text = if (device.switchState == "01") "已开启" else "已关闭"
        tv_device_switch.isSelected = device.switchState == "01"
    }
}
