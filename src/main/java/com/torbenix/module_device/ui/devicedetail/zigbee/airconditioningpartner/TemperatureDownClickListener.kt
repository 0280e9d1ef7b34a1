/*
 * Lowers the target temperature by one degree on click, only while the switch is on. A coroutine
 * reads the view model's current value, updates the temperature label on the UI thread, then sends
 * the new value.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.view.View
import android.widget.TextView

import com.torbenix.module_device.R
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class TemperatureDownClickListener(private val fragment: AirConditioningPartnerFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.safeLaunch {
            var temperature = fragment.viewModel.acpAction.temperature.toInt()
            // 16 is the floor: 24 becomes 23, but 16 stays 16 and is still sent.
            if (temperature > 16) {
                temperature -= 1
            }

            fragment.activity?.runOnUiThread {
                val temperatureView: TextView = fragment.requireView().findViewById(R.id.tv_temperature)
                temperatureView.text = temperature.toString()
            }

            fragment.viewModel.airConditioningPartnerAdditionAndSubtraction(fragment.mDevice, temperature.toString())

        }
    }
}
