package com.torbenix.service_device.deviceaction

/** Colour of an RGB lamp (Device.actions): red/green/blue in hex and the colour type. */
class LampAction(
    var red: String = "",
    var green: String = "",
    var blue: String = "",
    var colorType: String = "",
)
