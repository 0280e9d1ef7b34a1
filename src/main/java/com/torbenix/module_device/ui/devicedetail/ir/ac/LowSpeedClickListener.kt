/*
 * Sets the wind speed to level 1 when clicked. While the switch is off it shows a toast and stops;
 * otherwise it calls lowStyle at once.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class LowSpeedClickListener(private val fragment: NewAcFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }

        fragment.lowStyle()
        // The action is marked open and stores "1" before the command is sent, so both carry the
        // same level.
        CoroutineScope(Dispatchers.IO).safeLaunch {
            fragment.viewModel.acAction.open = true
            fragment.viewModel.acAction.airSpeed = "1"
            fragment.viewModel.controlACWindSpeed(fragment.mDevice, 1)
        }
    }
}
