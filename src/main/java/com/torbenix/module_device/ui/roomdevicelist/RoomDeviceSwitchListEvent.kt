package com.torbenix.module_device.ui.roomdevicelist

/**
 * EventBus event posted when a switch card in the room device grid is toggled.
 */
class RoomDeviceSwitchListEvent(val status: String, val host: String, val od: String, val data: String)
