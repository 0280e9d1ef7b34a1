/*
 * Raises the set temperature by one when the plus button is clicked, and only while the switch
 * flag is on.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.view.View
import android.widget.TextView
import com.torbenix.module_device.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class ACTempUpClickListener(private val fragment: NewAcFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        CoroutineScope(Dispatchers.IO).safeLaunch {
            fragment.vibrate()
            // A missing or non-numeric tem reads as 0, and 30 is the ceiling: "25" becomes 26,
            // "30" stays 30.
            var tem = fragment.viewModel.acAction.tem.toIntOrNull() ?: 0
            if (tem < 30) tem++
            fragment.viewModel.acAction.open = true
            val tvTemperature = fragment.requireView().findViewById<TextView>(R.id.tv_temperature)
            val temText = tem.toString()
            // The text is set through post because this block runs on an IO thread.
            tvTemperature.post { tvTemperature.text = temText }
            fragment.viewModel.acAction.tem = tem.toString()
            fragment.viewModel.controlACTemp(fragment.mDevice, tem)
        }
    }
}
