package com.torbenix.service_device.deviceaction

/** State of an AC controller (Device.actions): switchState, mode, set and room temperature, voltage. */
class ACAction(
    var switchState: String = "",
    var mode: String = "",
    var setTemperature: String = "",
    var tem: String = "",
    var temperature: String = "",
    var airSpeed: String = "",
    var dianya: String = "",
    var isOpen: String = "",
    var open: Boolean = false,
)
