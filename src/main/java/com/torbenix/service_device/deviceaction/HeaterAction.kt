package com.torbenix.service_device.deviceaction

/** State of a heater (Device.actions). */
class HeaterAction(
    var switchState: String = "",
    var setTemperature: String = "",
    var tem: String = "",
    var temperature: String = "",
    var dianya: String = "",
    var isOpen: String = "",
)
