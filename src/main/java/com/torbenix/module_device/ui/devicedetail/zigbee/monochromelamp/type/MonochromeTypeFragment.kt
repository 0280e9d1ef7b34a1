/*
 * Light-effect page of the single-colour lamp: TemperatureTypeFragment's page with its own list of
 * modes.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.type

import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeBean
import com.torbenix.module_device.ui.temperature.type.TemperatureTypeFragment
import com.torbenix.service_device.db.entity.Device

/** The single-colour lamp's light-effect page: the mode page with brightness-only effects. */
class MonochromeTypeFragment(device: Device) : TemperatureTypeFragment(device) {

    companion object {
        fun newInstance(device: Device) = MonochromeTypeFragment(device)
    }

    /**
     * Replaces the parent's list; each bean's code string, 1 to 4, is the value sent for that
     * mode.
     */
    override val types = listOf(TypeBean("慢呼吸", "1"), TypeBean("快呼吸", "2"), TypeBean("渐亮渐暗", "3"), TypeBean("闪烁", "4"))
}
