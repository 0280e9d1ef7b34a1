package com.torbenix.module_device.ui.devicedetail.zigbee.switchpanel.newswitchpanel

import com.torbenix.module_device.ui.devicedetail.zigbee.simple.SimpleFragment
import com.torbenix.service_device.db.entity.Device

/**
 * 开关面板, one page per way (0FAA05xx-08xx, 0FAB0202/0602): the on/off page of [SimpleFragment].
 */
class NewSwitchPanelFragment(device: Device) : SimpleFragment(device) {

    companion object {
        fun newInstance(device: Device) = NewSwitchPanelFragment(device)
    }
}
