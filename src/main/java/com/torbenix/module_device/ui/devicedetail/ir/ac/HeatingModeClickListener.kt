/*
 * Handles a tap on the heating mode control, following the same guard, restyle and background-send
 * order as the other mode listeners, with mode 4.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class HeatingModeClickListener(
    private val fragment: NewAcFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.heatingStyle()
        CoroutineScope(Dispatchers.IO).safeLaunch() {
            fragment.vibrate()
            // open is set to true on each mode change, alongside the mode string "4".
            fragment.viewModel.acAction.open = true
            fragment.viewModel.acAction.mode = "4"
            fragment.viewModel.controlACMode(fragment.mDevice, 4)
        }
    }
}
