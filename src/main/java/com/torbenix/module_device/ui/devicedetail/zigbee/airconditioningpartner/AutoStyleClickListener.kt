/*
 * Sets the fan to automatic speed on click, only while the view model's switch is on: the fragment
 * restyles at once, then a coroutine vibrates and sends "AUTO".
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.view.View

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class AutoStyleClickListener(private val fragment: AirConditioningPartnerFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.viewModel.switch) {
            ToastUtils.showToast("请先将空调设备打开，在进行操作")
            return
        }
        fragment.autoStyle()
        fragment.safeLaunch {
            fragment.vibrate()
            val response = fragment.viewModel.airConditioningPartnerWindSpeed(fragment.mDevice, "AUTO")
            // Only a successful reply shows its message; failures stay silent.
            if(response.success){
                ToastUtils.showToast(response.msg)
            }
        }
    }
}
