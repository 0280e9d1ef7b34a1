/*
 * Keeps the set temperature in a local field seeded from the device's actions JSON and steps it by
 * one within 5-35 ℃, sending each accepted value through the view model. The switch sends the
 * opposite of the stored switchState. onDeviceChanged redraws the state and replaces temp whenever
 * the report carries a numeric setTemperature.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.heater

import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.HeaterAction
import kotlinx.android.synthetic.main.fragment_device_temp_page.*
import pers.dpal.common.extension.safeLaunch

/**
 * 地暖 (0FE60206): on/off and the set temperature (5-35 ℃), sent through the gateway.
 */
class HeaterFragment(device: Device) : ZigbeeDeviceDetailFragment<HeaterViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = HeaterFragment(device)
    }

    /**
     * 20 is shown until a report gives a numeric setTemperature. Non-numeric or missing values
     * keep the previous one.
     */
    private var temp = 20

    override fun getChildLayoutId(): Int = R.layout.fragment_device_temp_page

    override fun initChildView() {
        showState(mDevice)
    }

    override fun initChildData() {
    }

    override fun bindChildListener() {
        tv_device_switch.setOnClickListener {
            vibrate()
            val device = mDevice // the state shown, though a report may replace mDevice before the command is sent
            safeLaunch { viewModel.controlSwitch(device, device.switchState != "01") }
        }
        tv_temp_down.setOnClickListener { setTemp(temp - 1) }
        tv_temp_up.setOnClickListener { setTemp(temp + 1) }
    }

    private fun setTemp(value: Int) {
        // Checked before anything else, so a press at 35 does nothing: no vibration, no label
        // change, no command.
        if (value < 5 || value > 35) return
        vibrate()
        temp = value
        tv_temp_value.text = "$temp℃"
        safeLaunch { viewModel.controlHeaterTemp(mDevice, temp) }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        showState(device)
    }

    private fun showState(device: Device) {
        val action = Gson().fromJson(device.actions, HeaterAction::class.java)
        action?.setTemperature?.toIntOrNull()?.let { temp = it }
        tv_device_state.text = if (device.switchState == "01") "已开启" else "已关闭"
        tv_device_switch.isSelected = device.switchState == "01"
        tv_temp_value.text = "$temp℃"
    }
}
