/*
 * View type codes that sort list items into the add row or a scene row.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.scene

const val NEW_TYPE_ADD = 0
const val NEW_TYPE_SCENE = 1
