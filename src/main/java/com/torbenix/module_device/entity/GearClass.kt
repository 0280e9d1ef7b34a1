package com.torbenix.module_device.entity

/**
 * One gear tile of the lamp gear pages: its value and the text shown for it.
 */
data class GearClass(val gear: Int, val textName: String)
