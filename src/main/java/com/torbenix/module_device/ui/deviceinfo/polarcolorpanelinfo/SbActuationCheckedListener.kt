/*
 * Handles changes of the actuation switch. A shared home is refused and the switch reverts;
 * otherwise a loading dialog opens and an enable or disable action launches on the fragment.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import android.widget.CompoundButton
import com.torbenix.module_device.R
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class SbActuationCheckedListener(val fragment: PolarColorPanelFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // For a shared home the switch is disabled and set back to its previous state with the
        // no-event setter, so the revert does not re-enter this listener.
        if (SPUtil.getBoolean("id_shared_home", false)) {
            ToastUtils.showToast("分享家庭没有该权限")
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_actuation).isEnabled = false
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_actuation)
                .setCheckedImmediatelyNoEvent(!isChecked);
            return
        } else {
            CommonLoadingDialog("").show(fragment.childFragmentManager, "polarcolor")
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_actuation).isEnabled = true
            // The jsq switch listener shares job7, so starting here cancels a pending action from
            // either switch, and the new job replaces it.
            fragment.job7?.cancel()
            if (isChecked) {
                fragment.job7 = fragment.safeLaunch(actuationEnableAction(this, isChecked))
            } else {
                fragment.job7 = fragment.safeLaunch(actuationDisableAction(this, isChecked))
            }
        }
    }
}
