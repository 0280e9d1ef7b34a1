/*
 * Lowers the set temperature by one step, with a floor of 16, while the unit is on. In a coroutine
 * it reads the view model's current value, shows the result in tv_temperature on the UI thread and
 * sends it to the device as a string.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import android.widget.TextView
import com.torbenix.module_device.R
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class TemperatureDownListener(private val fragment: VoiceAirConditionerFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }

        fragment.safeLaunch {
            var tem = fragment.viewModel.acpAction.templateAc.toInt()
            // lower temperature limit is 16
            if (tem > 16) {
                // For example, 24 gives 23, while 16 stays 16 and that unchanged value is still
                // shown and sent.
                tem--
            }

            fragment.activity?.runOnUiThread {
                val tvTemperature = fragment.view!!.findViewById<TextView>(R.id.tv_temperature)
                tvTemperature.text = tem.toString()
            }
            fragment.viewModel.voiceAirConditioningPartnerAdditionAndSubtraction(fragment.mDevice, tem.toString())
        }
    }
}
