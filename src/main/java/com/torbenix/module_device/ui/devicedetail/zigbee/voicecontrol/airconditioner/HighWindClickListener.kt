/*
 * Handles the high wind-speed button. It acts only while the view model's switch flag is on: it
 * applies the high style at once, then in a coroutine it vibrates and asks the view model to set
 * the wind speed to "HIGH" for the fragment's current device.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * 风速/风速/高
 */
internal class HighWindClickListener(private val fragment: VoiceAirConditionerFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.viewModel.switch) {
            fragment.highStyle()
            fragment.safeLaunch {
                fragment.vibrate()
                val resultData =
                    fragment.viewModel.voiceAirConditioningPartnerWindSpeed(
                        fragment.mDevice,
                        "HIGH"
                    )
                // A toast appears only on success, and a failed result shows no message.
                if (resultData.success) {
                    ToastUtils.showToast(resultData.msg)
                }
            }
        } else {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
        }
    }

}
