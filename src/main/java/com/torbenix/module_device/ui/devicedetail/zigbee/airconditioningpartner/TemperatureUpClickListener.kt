/*
 * Handles the temperature-up button. When the air conditioner is on, it takes the view model's
 * current temperature and adds one, up to 30. It then shows the new value and sends it as a string
 * for the fragment's device.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.view.View
import android.widget.TextView
import com.torbenix.module_device.R
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

internal class TemperatureUpClickListener(private val fragment: AirConditioningPartnerFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
        } else {
            fragment.safeLaunch {
                //温度计算
                var temper = fragment.viewModel.acpAction.temperature.toInt()
                // The cap works so that 29 becomes 30, while 30 is shown and sent unchanged.
                if (temper < 30) {
                    temper++
                }
                // The text is written on the UI thread. Without an attached activity the text is
                // not updated, but the value is still sent.
                fragment.activity?.runOnUiThread {
                    fragment.requireView().findViewById<TextView>(R.id.tv_temperature).text =
                        temper.toString()
                }
                fragment.viewModel.airConditioningPartnerAdditionAndSubtraction(
                    fragment.mDevice,
                    temper.toString()
                )

            }
        }
    }
}
