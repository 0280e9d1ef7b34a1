/*
 * Sets the air conditioner's wind speed to MID on click, but only while the view model reports the
 * unit switched on. It restyles the buttons at once, then sends the request in a coroutine and
 * toasts the reply's message on success.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class MediumStyleListener(private val fragment: VoiceAirConditionerFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }

        // The style is applied before the request and is not reverted here, so the button shows
        // medium whatever the reply.
        fragment.mediumStyle()
        fragment.safeLaunch {
            fragment.vibrate()
            val errorBodyDto = fragment.viewModel.voiceAirConditioningPartnerWindSpeed(fragment.mDevice, speed = "MID")
            if (errorBodyDto.success) {
                ToastUtils.showToast(errorBodyDto.msg)
            }
        }
    }
}
