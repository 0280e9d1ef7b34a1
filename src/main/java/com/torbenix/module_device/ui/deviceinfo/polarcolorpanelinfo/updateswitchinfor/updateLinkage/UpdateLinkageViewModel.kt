/*
 * State of the lamp linkage editor, shared through the activity-scoped view model by its control
 * page and its mode page.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateSwitchControlViewModel
import com.torbenix.service_device.db.entity.Device

/** The lamp linkage editor's state, shared by its control page and its mode page. */
open class UpdateLinkageViewModel : UpdateSwitchControlViewModel() {
    var actions: String = ""
    var endType: String? = null
    var device: Device? = null
    /**
     * The setter gets its own JVM name so it does not clash with setEndDevice below.
     */
    @set:JvmName("assignEndDevice")
    var endDevice: Device? = null
    var endId: String? = null
    var id: String? = null
    var mode: String = ""
    /**
     * New edits start switched on. modeIndex counts from 1, so the default 1 is the first mode.
     * duration and modeDuration count gears from 0.
     */
    var switchState: String = "OPEN"
    var duration: Int = 0
    var newsetBrightness: Int = 1
    var newsetColorTemperature: Int = 1
    var modeDuration: Int = 0
    var modeIndex: Int = 1

    /**
     * This does the same as assigning endDevice; it is an explicit method for callers.
     */
    fun setEndDevice(device: Device?) {
        endDevice = device
    }
}
