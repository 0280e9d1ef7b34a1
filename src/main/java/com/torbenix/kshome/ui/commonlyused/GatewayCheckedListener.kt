/*
 * Handles the gateway arm switch. Without a gateway, or in a shared home, it disables the switch
 * and puts it back to its previous position. Otherwise it flips the gateway's defendStatus between
 * "01" and "02" and runs setGatewayProtection in a new coroutine, cancelling any earlier one.
 */
package com.torbenix.kshome.ui.commonlyused

import android.text.TextUtils
import android.widget.CompoundButton
import com.torbenix.kshome.R
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

internal class GatewayCheckedListener(private val fragment: CommonlyUsedFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!IdsUtils.isFastClick()) return
        if (fragment.gateway == null) {
            fragment.notGatewayDialog()
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).isEnabled = false
            // The no-event setter puts the switch back without calling this listener again for the
            // rollback.
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).setCheckedImmediatelyNoEvent(!isChecked)
        } else if (SPUtil.getBoolean("id_shared_home", false)) {
            ToastUtils.showToast("分享家庭没有该权限")
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).isEnabled = false
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).setCheckedImmediatelyNoEvent(!isChecked)
        } else {
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).isEnabled = true
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).isClickable = false
            // Anything other than exactly "01", including null or empty, becomes "01", and "01"
            // becomes "02".
            fragment.gateway!!.defendStatus = if (TextUtils.isEmpty(fragment.gateway!!.defendStatus) || !fragment.gateway!!.defendStatus.equals("01")) "01" else "02"
            // Cancelling the previous job leaves only the latest toggle's request running.
            fragment.controlJob?.cancel()
            fragment.controlJob = fragment.safeLaunch { fragment.setGatewayProtection() }
        }
    }
}
