/*
 * Controls a clothes hanger from three motion buttons and a light button. Motion presses send a
 * height code through the view model's flow and collect its reply. The light press toggles against
 * the last stored switchState. The state line and light button are redrawn only at start and when
 * a device change arrives.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.clotheshanger

import android.view.View
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.fragment_device_buttons_page.*
import pers.dpal.common.extension.safeLaunch

/**
 * 晾衣架 (0FAA0C02): up, stop and down, and its light on/off.
 */
class ClothesHangerFragment(device: Device) : ZigbeeDeviceDetailFragment<ClothesHangerViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = ClothesHangerFragment(device)
    }

    override fun getChildLayoutId(): Int = R.layout.fragment_device_buttons_page

    override fun initChildView() {
        tv_button_left.text = "上升"
        tv_button_middle.text = "暂停"
        tv_button_right.text = "下降"
        tv_button_extra.text = "照明"
        tv_button_extra.visibility = View.VISIBLE
        showState(mDevice)
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
        // Codes 1, 2 and 4 mean up, stop and down, matching the view model's mapping.
        tv_button_left.setOnClickListener { controlHeight(1) }
        tv_button_middle.setOnClickListener { controlHeight(2) }
        tv_button_right.setOnClickListener { controlHeight(4) }
        tv_button_extra.setOnClickListener {
            vibrate()
            // Asks for the light on unless the stored state is "01". mDevice is not changed here,
            // so the label waits for the report.
            safeLaunch { viewModel.controlLight(mDevice, mDevice.switchState != "01") }
        }
    }

    private fun controlHeight(control: Int) {
        vibrate()
        safeLaunch {
            // The flow is cold, so nothing is sent until collect runs inside the launched
            // coroutine.
            viewModel.controlHeight(mDevice, control).collect(ClothesHangerFragmentControlHeightCollector())
        }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        showState(device)
    }

    private fun showState(device: Device) {
        tv_device_state.text = if (device.switchState == "01") "照明已开启" else "照明已关闭"
        tv_button_extra.isSelected = device.switchState == "01"
    }
}
