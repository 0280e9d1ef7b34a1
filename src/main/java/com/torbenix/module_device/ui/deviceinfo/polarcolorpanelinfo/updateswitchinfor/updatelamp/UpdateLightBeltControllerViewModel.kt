package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.UpdateLinkageViewModel

/** The light-belt (RGBW) linkage editor: the lamp editor's state plus the colour. */
class UpdateLightBeltControllerViewModel : UpdateLinkageViewModel() {
    var red: Int = 255
    var green: Int = 255
    var blue: Int = 255
    /** 1 colour, 2 white (brightness). */
    var newcolorMode: Int = 1
}
