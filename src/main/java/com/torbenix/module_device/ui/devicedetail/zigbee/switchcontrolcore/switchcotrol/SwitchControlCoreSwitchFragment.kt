/*
 * Switch tab of a switch control core. initData follows the stored device and redraws the button
 * and state text on each update. A tap flips switchState on mDevice, redraws at once and sends the
 * changed device. Both paths write mDevice, so a later report overwrites the local flip.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.switchcotrol

import android.widget.ImageView
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore.SwitchControlCoreViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import pers.dpal.common.extension.safeLaunch

/** Switch tab of the switch control core (0FAA0D04): its on/off button and state. */
class SwitchControlCoreSwitchFragment(device: Device) : BaseDeviceDetail1Fragment<SwitchControlCoreViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = SwitchControlCoreSwitchFragment(device)
    }

    override fun getLayoutId() = R.layout.switch_control_core_switch_fragment

    override fun initView() {
        showSwitch()
    }

    override fun initData() {
        safeLaunch {
            // catch with an empty body swallows a failing stream, which then ends without further
            // updates.
            viewModel.observeDevice(mDevice.id).catch { }.collect {
                mDevice = it
                showSwitch()
            }
        }
    }

    override fun bindListener() {
        requireView().findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
            vibrate()
            // The command carries the state to switch to (this device: a report may replace mDevice before it is sent).
            val device = mDevice.apply { switchState = if (switchState == "01") "02" else "01" }
            // Redrawn before sending, so the tap shows the new state even if the command then
            // fails.
            showSwitch()
            safeLaunch { viewModel.controlDeviceSwitch(device) }
        }
    }

    private fun showSwitch() {
        // Any switchState other than "01" shows as off.
        val on = mDevice.switchState == "01"
        requireView().findViewById<ImageView>(R.id.iv_switch).isSelected = on
        requireView().findViewById<TextView>(R.id.tv_switch_state).text = if (on) "已开启" else "已关闭"
    }
}
