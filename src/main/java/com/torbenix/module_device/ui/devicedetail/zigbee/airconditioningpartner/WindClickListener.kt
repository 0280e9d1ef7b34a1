/*
 * Handles the wind button. While the view model reports the air conditioner off, it only shows a
 * toast. Otherwise it applies the fresh style and, in a launched block, sends the "WIND" mode for
 * the fragment's device.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

internal class WindClickListener(private val fragment: AirConditioningPartnerFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
        } else {
            // The style is applied before the request is sent, so the screen keeps the new mode
            // even if the call fails.
            fragment.freshStyle()
            fragment.safeLaunch {
                fragment.vibrate()
                val result = fragment.viewModel.airConditioningPartnerMode(
                    fragment.mDevice,
                    "WIND"
                )
                if (result.success) {
                    ToastUtils.showToast(result.msg)
                }
            }
        }
    }
}
