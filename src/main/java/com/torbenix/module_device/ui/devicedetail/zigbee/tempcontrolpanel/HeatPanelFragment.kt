package com.torbenix.module_device.ui.devicedetail.zigbee.tempcontrolpanel

import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.extension.safeLaunch

/**
 * 地暖温控面板 (0FAC0302): the panel's on/off and its set temperature (5-35 ℃), as the AC panel's page.
 */
class HeatPanelFragment(device: Device) : AcPanelFragment(device) {

    companion object {
        fun newInstance(device: Device) = HeatPanelFragment(device)
    }

    override val range get() = 5..35
    override val defaultTemp get() = 20

    override fun sendTemp(value: Int) {
        safeLaunch { viewModel.controlHeatTemp(mDevice, value) }
    }
}
