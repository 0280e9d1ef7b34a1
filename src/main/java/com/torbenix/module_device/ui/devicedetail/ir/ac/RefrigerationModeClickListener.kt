/*
 * Handles a tap on the refrigeration mode control: if the view model's switch is on, it restyles
 * the fragment, then on an IO coroutine vibrates, records mode "1" and sends mode 1.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class RefrigerationModeClickListener(
    private val fragment: NewAcFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.refrigerationStyle()
        CoroutineScope(Dispatchers.IO).safeLaunch() {
            fragment.vibrate()
            fragment.viewModel.acAction.open = true
            // The mode is stored as a string, while controlACMode takes the matching integer.
            fragment.viewModel.acAction.mode = "1"
            fragment.viewModel.controlACMode(fragment.mDevice, 1)
        }
    }
}
