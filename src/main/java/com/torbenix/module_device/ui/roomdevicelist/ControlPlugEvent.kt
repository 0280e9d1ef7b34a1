package com.torbenix.module_device.ui.roomdevicelist

/**
 * EventBus event posted when a plug card in the room device grid is switched off.
 */
class ControlPlugEvent(val heh: String?, val block: String, val device_od: String?, val data: String) {
    var id: String? = null
}
