/*
 * Handles a tap on the dehumidify control: restyles the fragment for dehumidifying, then sends
 * mode "DEHUMIDIFICATION" for fragment.mDevice through the view model inside safeLaunch.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class DehumidifyClickListener(private val fragment: VoiceAirConditionerFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        // Styling runs before the request is launched, so the fragment shows dehumidify even if
        // the request later fails.
        fragment.dehumidificationStyle()
        fragment.safeLaunch {
            fragment.vibrate()
            val resultBean = fragment.viewModel.voiceAirConditioningPartnerMode(
                fragment.mDevice,"DEHUMIDIFICATION")
            if (resultBean.success) {
                ToastUtils.showToast(resultBean.msg)
            }
        }
    }
}
