/*
 * Handles a tap on the fresh mode control: unless the switch is off, it restyles the fragment and,
 * on an IO coroutine, marks the unit open and sends mode 3.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class FreshModeClickListener(
    private val fragment: NewAcFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An off unit gets only a toast, with no style or command change.
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.freshStyle()
        CoroutineScope(Dispatchers.IO).safeLaunch() {
            fragment.vibrate()
            fragment.viewModel.acAction.open = true
            fragment.viewModel.acAction.mode = "3"
            fragment.viewModel.controlACMode(fragment.mDevice, 3)
        }
    }
}
