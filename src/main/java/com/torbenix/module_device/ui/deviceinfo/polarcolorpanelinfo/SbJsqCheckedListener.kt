/*
 * Handles changes of the jsq switch with the same shared-home refusal, loading dialog and job7
 * handling as the actuation switch. Turning it on is also blocked while the fragment holds any
 * linkage entries. In that case the dialog is dismissed, the switch is set back off and a toast
 * asks the user to unbind first.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import android.widget.CompoundButton
import com.torbenix.module_device.R
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class SbJsqCheckedListener(val fragment: PolarColorPanelFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val isSharedHome = SPUtil.getBoolean("id_shared_home", false)
        // The shared-home flag defaults to false when it is not stored, so the action path is
        // taken.
        if (isSharedHome) {
            ToastUtils.showToast("分享家庭没有该权限")
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_jsq).isEnabled = false
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_jsq)
                .setCheckedImmediatelyNoEvent(!isChecked)
            return
        } else {
            CommonLoadingDialog("").show(fragment.childFragmentManager, "polarColor")
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_jsq).isEnabled = true
            // Cancelling job7 here also stops a pending actuation-switch action, because both
            // listeners store their job in this one field.
            fragment.job7?.cancel()
            if (isChecked) {
                // A null arrayLinkageEntity counts as empty and lets enabling go ahead.
                // setCheckedNoEvent reverts the switch without calling this listener again.
                if (fragment.arrayLinkageEntity?.isNotEmpty() == true) {
                    CommonLoadingDialog.dismiss()
                    fragment.requireView().findViewById<SwitchButton>(R.id.sb_jsq)
                        .setCheckedNoEvent(false)
                    ToastUtils.showToast("请先解绑联动信息!")
                } else {
                    fragment.job7 = fragment.safeLaunch(jsqEnableAction(this, isChecked))
                }
            } else {
                fragment.job7 = fragment.safeLaunch(jsqDisableAction(this, isChecked))
            }
        }
    }
}
