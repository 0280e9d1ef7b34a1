package com.torbenix.service_device.deviceaction

/** State of an AC panel (Device.actions). */
class ACPanelAction(
    var switchState: String = "",
    var setTemperature: String = "",
    var tem: String = "",
    var temperature: String = "",
    var dianya: String = "",
    var isOpen: String = "",
)
