/*
 * Toggles the unit on or off: flips the selected state of the ll_switch_openorclose, ll_plus and
 * ll_reduce layouts, then sends the switch layout's new state for fragment.mDevice through the
 * view model.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner

import android.view.View
import android.widget.LinearLayout
import com.torbenix.module_device.R
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class SwitchClickListener(private val fragment: VoiceAirConditionerFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.safeLaunch {
            fragment.vibrate()
            // There is no viewModel.switch check here, so the toggle runs whether the unit is on
            // or off.
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected =
                !fragment.view!!.findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_plus).isSelected =
                !fragment.view!!.findViewById<LinearLayout>(R.id.ll_plus).isSelected
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_reduce).isSelected =
                !fragment.view!!.findViewById<LinearLayout>(R.id.ll_reduce).isSelected
            // The value sent is read after the flip: a switch layout that was unselected becomes
            // selected, and true is sent.
            val resultBean = fragment.viewModel.voiceAirConditioningPartnerSwitch(
                fragment.mDevice,fragment.view!!.findViewById<LinearLayout>(R.id.ll_switch_openorclose).isSelected)
            if (resultBean.success) {
                ToastUtils.showToast(resultBean.msg)
            }
        }
    }
}
