/*
 * Curtain page with open and close buttons and a seek bar. Each sends a target percentage through
 * the ViewModel after a vibration. The state text follows the stored device, and the bar is moved
 * only by the user or by these commands.
 */
package com.torbenix.module_device.ui.devicedetail.wifi.curtain

import android.view.View
import android.widget.SeekBar
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.fragment_device_buttons_page.*
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch

/**
 * WiFi 窗帘 (deviceType WifiCurtain): fully open, fully close, or a position 0-100 %.
 */
class WiFiCurtainFragment(device: Device) : BaseDeviceDetailFragment<DeviceDetailViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = WiFiCurtainFragment(device)
    }

    override fun getLayoutId(): Int = R.layout.fragment_device_buttons_page

    override fun initView() {
        // The middle button is hidden; the left opens, the right closes.
        tv_button_left.text = "打开"
        tv_button_middle.visibility = View.GONE
        tv_button_right.text = "关闭"
        // Only this page shows the bar in the shared layout.
        sb_device_percent.visibility = View.VISIBLE
        showState(mDevice)
    }

    override fun initData() {
        safeLaunch {
            viewModel.observeDevice(mDevice.id).collect {
                mDevice = it
                showState(it)
            }
        }
    }

    override fun bindListener() {
        // Open is 100 and close is 0, the two ends of the bar's range.
        tv_button_left.setOnClickListener { controlPercent(100) }
        tv_button_right.setOnClickListener { controlPercent(0) }
        sb_device_percent.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Left empty so dragging sends nothing; one command goes out when the finger lifts.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                controlPercent(seekBar.progress)
            }
        })
    }

    private fun controlPercent(percent: Int) {
        vibrate()
        // Moves the bar to the sent value so a button press and the bar agree. Setting it here
        // does not re-send, since onProgressChanged does nothing.
        sb_device_percent.progress = percent
        // Sends the device held now, which the collector keeps current.
        safeLaunch { viewModel.controlWiFiDevicePercentageSwitch(mDevice, percent) }
    }

    private fun showState(device: Device) {
        // Only switchState "01" counts as open; any other value, or null, shows closed.
        tv_device_state.text = if (device.switchState == "01") "已打开" else "已关闭"
    }
}
