/*
 * Handles a tap on the heating control: restyles the fragment for heating, then sends mode "HEAT"
 * for fragment.mDevice through the view model inside safeLaunch.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class HeatClickListener(private val fragment: VoiceAirConditionerFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.heatingStyle()
        fragment.safeLaunch {
            fragment.vibrate()
            val resultBean = fragment.viewModel.voiceAirConditioningPartnerMode(
                fragment.mDevice,"HEAT")
            // The returned message is toasted only when success is true; otherwise nothing is
            // shown.
            if (resultBean.success) {
                ToastUtils.showToast(resultBean.msg)
            }
        }
    }
}
