/*
 * Adds only a factory to SimpleFragment; the page's views and behaviour come from the parent
 * class.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.control

import com.torbenix.module_device.ui.devicedetail.zigbee.simple.SimpleFragment
import com.torbenix.service_device.db.entity.Device

/**
 * 控制器 (0FAA0202/03/11/13, 0FE60211): the on/off page of [SimpleFragment].
 */
class ControlFragment(device: Device) : SimpleFragment(device) {

    companion object {
        fun newInstance(device: Device) = ControlFragment(device)
    }
}
