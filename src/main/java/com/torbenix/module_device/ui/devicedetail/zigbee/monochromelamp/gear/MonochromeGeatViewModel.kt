package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.gear

import com.torbenix.module_device.ui.temperature.gear.GearViewModel

/** The single-colour lamp's gear page does what the two-colour lamp's does. */
typealias MonochromeGeatViewModel = GearViewModel
