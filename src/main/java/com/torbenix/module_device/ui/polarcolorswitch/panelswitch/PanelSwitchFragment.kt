/*
 * Shows and toggles one switch endpoint. initView draws from the device passed in. initData passes
 * this fragment to collectDevice. initViewCollector supplies a collector that stores each emitted
 * device in mDevice and redraws, and initViewCatch supplies a catch that drops errors. A tap flips
 * switchState on mDevice, redraws at once and sends the command through the view model.
 */
package com.torbenix.module_device.ui.polarcolorswitch.panelswitch

import android.widget.ImageView
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.extension.safeLaunch

/** One switch endpoint of a scene/switch panel: its name, state and on/off button. */
class PanelSwitchFragment(device: Device) : BaseDeviceDetailFragment<DeviceDetailViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = PanelSwitchFragment(device)
    }

    override fun getLayoutId() = R.layout.panel_switch_fragment

    override fun initView() {
        showSwitch()
    }

    override fun initData() {
        safeLaunch { collectDevice(this@PanelSwitchFragment) }
    }

    override fun bindListener() {
        requireView().findViewById<ImageView>(R.id.iv_panel_switch).setOnClickListener {
            vibrate()
            // The command carries the state to switch to (this device: a report may replace mDevice before it is sent).
            val device = mDevice.apply { switchState = if (switchState == "01") "02" else "01" }
            // Redraws before the command is sent, so the new state shows without waiting for a
            // report.
            showSwitch()
            safeLaunch { viewModel.controlDeviceSwitch(device) }
        }
    }

    /**
     * Flow errors are ignored, and the view keeps its last state.
     */
    fun initViewCatch(): suspend FlowCollector<Device>.(Throwable) -> Unit = { }

    fun initViewCollector() = FlowCollector<Device> {
        // Each report replaces mDevice, so the next tap toggles from the reported state.
        mDevice = it
        showSwitch()
    }

    private fun showSwitch() {
        // Only "01" counts as on. Any other value, including "02" or null, shows "已关闭".
        val on = mDevice.switchState == "01"
        requireView().findViewById<TextView>(R.id.tv_panel_switch_name).text = mDevice.name
        requireView().findViewById<ImageView>(R.id.iv_panel_switch).isSelected = on
        requireView().findViewById<TextView>(R.id.tv_panel_switch_state).text = if (on) "已开启" else "已关闭"
    }
}
