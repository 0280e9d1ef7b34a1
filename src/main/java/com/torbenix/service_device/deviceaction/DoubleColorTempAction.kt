package com.torbenix.service_device.deviceaction

/** State of a dual colour-temperature lamp (Device.actions); also used for central-AC style bodies. */
class DoubleColorTempAction(
    var switchState: String = "",
    var mode: String = "",
    var setBrightness: String = "0",
    var setColorTemperature: String = "0",
    var delayTime: String = "",
    var controlType: String = "",
    var acAddress: String = "",
    var speed: String = "",
    var setTemperature: String = "",
    var indoorTemperature: String = "",
    var errorCode: String = "",
)
