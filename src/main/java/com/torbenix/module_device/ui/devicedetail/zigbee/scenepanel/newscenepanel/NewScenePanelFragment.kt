/*
 * Scene panel page that keeps SimpleFragment's on/off switch unchanged and adds only its own
 * factory.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.newscenepanel

import com.torbenix.module_device.ui.devicedetail.zigbee.simple.SimpleFragment
import com.torbenix.service_device.db.entity.Device

/**
 * 场景面板 (0FAA8A02/03/05-08/10): the on/off page of [SimpleFragment].
 */
class NewScenePanelFragment(device: Device) : SimpleFragment(device) {

    companion object {
        fun newInstance(device: Device) = NewScenePanelFragment(device)
    }
}
