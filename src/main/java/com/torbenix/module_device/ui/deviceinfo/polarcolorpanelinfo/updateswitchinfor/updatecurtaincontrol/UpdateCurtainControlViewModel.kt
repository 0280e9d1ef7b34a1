package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatecurtaincontrol

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchcontrol.SwitchControlViewModel

import pers.dpal.common.net.BaseResponse

/** Changes an existing panel linkage, or adds one when it has no id yet. */
open class UpdateCurtainControlViewModel : SwitchControlViewModel() {
    suspend fun switchUpdateNetWork(endId: String, actions: String, endType: String, id: String, mode: String): BaseResponse<Boolean> =
        deviceRepo.switchUpdateNetWork(endId, actions, endType, id, mode)
}
