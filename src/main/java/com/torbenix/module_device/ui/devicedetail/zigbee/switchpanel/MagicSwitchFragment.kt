/*
 * Magic switch page: SimpleFragment's on/off switch unchanged, plus its own factory.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchpanel

import com.torbenix.module_device.ui.devicedetail.zigbee.simple.SimpleFragment
import com.torbenix.service_device.db.entity.Device

/**
 * 魔方开关 (0FBE0802): the on/off page of [SimpleFragment].
 */
class MagicSwitchFragment(device: Device) : SimpleFragment(device) {

    companion object {
        fun newInstance(device: Device) = MagicSwitchFragment(device)
    }
}
