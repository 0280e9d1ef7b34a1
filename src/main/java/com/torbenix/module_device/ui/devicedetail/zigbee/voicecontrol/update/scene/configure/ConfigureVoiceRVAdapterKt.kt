/*
 * View-type codes for selectable rows and for all other rows.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.configure

const val TYPE_ZERO = 0
const val TYPE_ONE = 1
