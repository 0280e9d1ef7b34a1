/*
 * Temperature-control panel page: on/off plus a set temperature stepped by one degree. showState
 * copies the set temperature from the device's actions JSON into temp, at start and on every
 * device update. The arrows change temp within range and send it through sendTemp, which
 * subclasses replace along with the range and the starting value.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.tempcontrolpanel

import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACPanelAction
import kotlinx.android.synthetic.main.fragment_device_temp_page.*
import pers.dpal.common.extension.safeLaunch

/**
 * 空调温控面板 (0FAC0202): the panel's on/off and its set temperature (16-30 ℃).
 */
open class AcPanelFragment(device: Device) : ZigbeeDeviceDetailFragment<TempControlPanelViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = AcPanelFragment(device)
    }

    /** The panel's temperature range and the temperature shown before it reports one; the heat panel's differ. */
    protected open val range get() = 16..30
    protected open val defaultTemp get() = 26

    /**
     * Set during construction; the overrides are getter-only, so a subclass's defaultTemp already
     * applies here (20 for the heat panel).
     */
    private var temp = defaultTemp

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
            // open is true when the shown state is not "01", so a tap asks for the opposite state.
            safeLaunch { viewModel.controlTempControlSwitch(device, device.switchState != "01") }
        }
        tv_temp_down.setOnClickListener { setTemp(temp - 1) }
        tv_temp_up.setOnClickListener { setTemp(temp + 1) }
    }

    private fun setTemp(value: Int) {
        // Steps outside the range are dropped without vibrating or sending, e.g. up at 30 on the
        // AC panel tries 31 and stops.
        if (value !in range) return
        vibrate()
        temp = value
        tv_temp_value.text = "$temp℃"
        sendTemp(temp)
    }

    protected open fun sendTemp(value: Int) {
        safeLaunch { viewModel.controlACTemp(mDevice, value) }
    }

    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        showState(device)
    }

    private fun showState(device: Device) {
        // Gson returns null for null JSON; a missing or non-numeric setTemperature keeps temp,
        // while "24" sets it to 24.
        val action = Gson().fromJson(device.actions, ACPanelAction::class.java)
        action?.setTemperature?.toIntOrNull()?.let { temp = it }
        tv_device_state.text = if (device.switchState == "01") "已开启" else "已关闭"
        tv_device_switch.isSelected = device.switchState == "01"
        tv_temp_value.text = "$temp℃"
    }
}
