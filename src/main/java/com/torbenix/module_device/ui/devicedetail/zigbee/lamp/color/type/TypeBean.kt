package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type

/** A lamp light-effect mode: its name and the code it is sent as. */
data class TypeBean(val name: String, val code: String)
