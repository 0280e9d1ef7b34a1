/*
 * Handles a tap on the cooling control: restyles the fragment for cooling, then sends mode "COLD"
 * for fragment.mDevice through the view model inside safeLaunch.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class CoolClickListener(private val fragment: VoiceAirConditionerFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // While the unit is switched off, only a toast appears, and nothing is restyled or sent.
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.refrigerationStyle()
        fragment.safeLaunch {
            fragment.vibrate()
            val resultBean = fragment.viewModel.voiceAirConditioningPartnerMode(
                fragment.mDevice,"COLD")
            if (resultBean.success) {
                ToastUtils.showToast(resultBean.msg)
            }
        }
    }
}
