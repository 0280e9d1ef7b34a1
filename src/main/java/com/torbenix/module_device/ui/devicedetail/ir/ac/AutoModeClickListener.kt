/*
 * Handles a tap on the automatic mode control: when the view model's switch is on, it restyles the
 * fragment, then records and sends mode 0 on an IO coroutine.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class AutoModeClickListener(private val fragment: NewAcFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        // The restyle runs on the click thread before the background work starts.
        fragment.autoAutomaticStyle()
        CoroutineScope(Dispatchers.IO).safeLaunch {
            fragment.vibrate()
            fragment.viewModel.acAction.open = true
            fragment.viewModel.acAction.mode = "0"
            fragment.viewModel.controlACMode(fragment.mDevice, 0)
        }
    }
}
