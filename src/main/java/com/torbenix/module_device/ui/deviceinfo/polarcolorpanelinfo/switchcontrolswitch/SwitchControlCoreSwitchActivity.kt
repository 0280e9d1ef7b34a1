package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchcontrolswitch

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor.newLinkageEndType
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor.newLinkageTarget
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateSwitchControlActivity

/**
 * 新增开关联动: the switch-control-core editor for a device picked in the linkage wizard; it saves
 * a new custom linkage for the panel side and returns "mode" and "action".
 */
class SwitchControlCoreSwitchActivity : UpdateSwitchControlActivity() {
    override fun initView() {
        val target = newLinkageTarget(intent)
        intent.putExtra("endtype", newLinkageEndType(intent))
        endId = target.endId
        mode = target.mode
        Id = null
        super.initView()
    }
}
