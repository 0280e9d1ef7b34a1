/*
 * Drives a child unit of a central AC. The shown state comes from the device's actions JSON,
 * parsed into the view model's ACAction. Each button edits that object first, redraws its label,
 * then launches the matching view model command with both the child device and the parent. Mode
 * and fan speed cycle through fixed label arrays by index, and temperature steps by one within
 * 16-30. Each stored-device change re-parses actions, so the next report overwrites local edits.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac.centerchildac

import android.view.View
import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
import kotlinx.android.synthetic.main.fragment_device_temp_page.*
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.extension.safeLaunch

/**
 * 中央空调子机 (type 7): on/off, set temperature 16-30 ℃, mode and fan speed, sent through the parent
 * central AC ([oldDevice], the sticky Device CenterAcFragment posts before opening this page).
 */
class CenterChildAcFragment(device: Device) : ZigbeeDeviceDetailFragment<CenterChildAcViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = CenterChildAcFragment(device)
    }

    private val modes = arrayOf("自动", "制冷", "除湿", "新风", "制热")
    private val windSpeeds = arrayOf("自动", "低速", "中速", "高速")
    /**
     * Read lazily on first use, so the sticky Device must be posted before the first press.
     * Without one, the child device itself is passed as the parent.
     */
    private val oldDevice: Device by lazy { EventBus.getDefault().getStickyEvent(Device::class.java) ?: mDevice }

    override fun getChildLayoutId(): Int = R.layout.fragment_device_temp_page

    override fun initChildView() {
        tv_mode.visibility = View.VISIBLE
        tv_speed.visibility = View.VISIBLE
        showState(mDevice)
    }

    override fun initChildData() {
    }

    /** The state shown, replaced by each change of the stored device. */
    private val action get() = viewModel.acAction

    override fun bindChildListener() {
        tv_device_switch.setOnClickListener {
            vibrate()
            // Flips the cached flag first, so the command and later presses see the new state
            // before any report arrives.
            action.open = !action.open
            safeLaunch { viewModel.controlACSwitch(mDevice, action.open, oldDevice) }
        }
        // An empty or non-numeric tem counts as 26. A press from blank asks for 25, and setTemp
        // drops anything outside 16-30.
        tv_temp_down.setOnClickListener { setTemp((action.tem.toIntOrNull() ?: 26) - 1) }
        tv_temp_up.setOnClickListener { setTemp((action.tem.toIntOrNull() ?: 26) + 1) }
        tv_mode.setOnClickListener {
            vibrate()
            // Wraps the index: with five modes, 4 (制热) plus one gives 0 (自动). A non-numeric stored
            // mode counts as 0 and goes to 1.
            val mode = ((action.mode.toIntOrNull() ?: 0) + 1) % modes.size
            action.mode = mode.toString()
            tv_mode.text = modes[mode]
            safeLaunch { viewModel.controlACMode(mDevice, mode, oldDevice) }
        }
        tv_speed.setOnClickListener {
            vibrate()
            val speed = ((action.airSpeed.toIntOrNull() ?: 0) + 1) % windSpeeds.size
            action.airSpeed = speed.toString()
            tv_speed.text = windSpeeds[speed]
            safeLaunch { viewModel.controlACWindSpeed(mDevice, speed, oldDevice) }
        }
    }

    private fun setTemp(value: Int) {
        if (value < 16 || value > 30) return
        vibrate()
        viewModel.acAction.tem = value.toString()
        tv_temp_value.text = "$value℃"
        safeLaunch { viewModel.controlACTemp(mDevice, value, oldDevice) }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        showState(device)
    }

    private fun showState(device: Device) {
        // A null parse result, as for empty actions, keeps the previous ACAction instead of
        // clearing it.
        Gson().fromJson(device.actions, ACAction::class.java)?.let { viewModel.acAction = it }
        val action = viewModel.acAction
        tv_device_state.text = if (action.open) "已开启" else "已关闭"
        tv_device_switch.isSelected = action.open
        tv_temp_value.text = "${action.tem.ifEmpty { "26" }}℃"
        // getOrElse covers stored indices outside the array; for example, mode "7" shows 自动.
        tv_mode.text = modes.getOrElse(action.mode.toIntOrNull() ?: 0) { modes[0] }
        tv_speed.text = windSpeeds.getOrElse(action.airSpeed.toIntOrNull() ?: 0) { windSpeeds[0] }
    }
}
