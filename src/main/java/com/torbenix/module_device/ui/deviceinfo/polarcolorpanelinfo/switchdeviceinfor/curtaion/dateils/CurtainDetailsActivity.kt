package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.curtaion.dateils

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor.newLinkageEndType
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor.newLinkageTarget
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatecurtaincontrol.UpdateCurtainControlActivity

/**
 * 新增窗帘联动: the curtain editor for a curtain or curtain group picked in the linkage wizard; it
 * saves a new custom linkage for the panel side and returns "mode" and "action".
 */
class CurtainDetailsActivity : UpdateCurtainControlActivity() {
    override fun initView() {
        super.initView()
        val target = newLinkageTarget(intent)
        endType = newLinkageEndType(intent)
        endId = target.endId
        mode = target.mode
        Id = null
    }
}
