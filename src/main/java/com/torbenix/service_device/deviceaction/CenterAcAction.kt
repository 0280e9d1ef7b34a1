package com.torbenix.service_device.deviceaction

/** State of one central-AC unit (Device.actions) at acAddress. */
class CenterAcAction(
    var acAddress: String = "",
    var switchState: String = "",
    var mode: String = "",
    var speed: String = "",
    var setTemperature: String = "",
    var indoorTemperature: String = "",
    var errorCode: String = "",
    var setBrightness: String = "",
    var setColorTemperature: String = "",
    var tem: String = "",
    var temperature: String = "",
    var dianya: String = "",
    var isOpen: String = "",
)
