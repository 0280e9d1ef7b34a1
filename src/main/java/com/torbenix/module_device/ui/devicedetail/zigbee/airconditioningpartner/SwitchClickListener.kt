/*
 * Handles the power button. In a launched block it vibrates and flips the selected state of the
 * switch, plus and minus layouts together. It then sends the switch layout's new selected state as
 * the on/off value for the fragment's device, and shows the reply message only when the call
 * succeeds.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner

import android.view.View
import android.widget.LinearLayout
import com.torbenix.module_device.R
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

internal class SwitchClickListener(private val fragment: AirConditioningPartnerFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.safeLaunch {
            fragment.vibrate()
            //切换状态
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected =
                !fragment.requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected
            // The plus and minus layouts are flipped alongside the switch, so they match it only
            // while all three started in the same state.
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected =
                !fragment.requireView().findViewById<LinearLayout>(R.id.ll_plus).isSelected
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected =
                !fragment.requireView().findViewById<LinearLayout>(R.id.ll_reduce).isSelected

            // The value is read after the flip, so an unselected switch before the tap sends true.
            val result = fragment.viewModel.airConditioningPartnerSwitch(
                fragment.mDevice,
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected
            )
            if (result.success) {
                ToastUtils.showToast(result.msg)
            }
        }
    }
}
