/*
 * Handles a tap on the wind control: calls freshStyle on the fragment, then sends mode "WIND" for
 * fragment.mDevice through the view model inside safeLaunch.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class WindClickListener(private val fragment: VoiceAirConditionerFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // When viewModel.switch is false, a toast is shown and the handler returns before any
        // styling or request.
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.freshStyle()
        fragment.safeLaunch {
            fragment.vibrate()
            val resultBean = fragment.viewModel.voiceAirConditioningPartnerMode(
                fragment.mDevice,"WIND")
            if (resultBean.success) {
                ToastUtils.showToast(resultBean.msg)
            }
        }
    }
}
