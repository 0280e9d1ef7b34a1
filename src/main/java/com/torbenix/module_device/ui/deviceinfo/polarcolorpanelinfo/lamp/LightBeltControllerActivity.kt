package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.lamp

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor.newLinkageEndType
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor.newLinkageTarget
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.UpdateLightBeltControllerActivity

/**
 * 新增灯带联动: the light-belt (RGBW) editor for a lamp or group picked in the linkage wizard; it
 * saves a new custom linkage for the panel side and returns "mode" and "action".
 */
class LightBeltControllerActivity : UpdateLightBeltControllerActivity() {
    override fun initView() {
        super.initView()
        val target = newLinkageTarget(intent)
        viewModel.endType = newLinkageEndType(intent)
        viewModel.endId = target.endId
        viewModel.mode = target.mode
        viewModel.id = null
    }
}
