/*
 * Sound-and-light alarm page: SimpleFragment's on/off switch unchanged, plus its own factory.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.sensor

import com.torbenix.module_device.ui.devicedetail.zigbee.simple.SimpleFragment
import com.torbenix.service_device.db.entity.Device

/**
 * 声光报警器 (0FAA0902): the on/off page of [SimpleFragment].
 */
class SoundLightAlarmFragment(device: Device) : SimpleFragment(device) {

    companion object {
        fun newInstance(device: Device) = SoundLightAlarmFragment(device)
    }
}
