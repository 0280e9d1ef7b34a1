package com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.upanelicon

/** Extra key of the panel button icon code, sent to UPanelIconActivity and returned by it. */
const val U_ICON = "u_icon"
