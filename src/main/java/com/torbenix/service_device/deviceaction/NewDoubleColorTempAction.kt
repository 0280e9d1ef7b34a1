package com.torbenix.service_device.deviceaction

/** State of a dual colour-temperature lamp in the newer body. */
class NewDoubleColorTempAction(
    var switchState: String = "",
    var mode: String = "",
    var setBrightness: String = "",
    var setColorTemperature: String = "",
    var delayTime: String = "",
    var duration: String = "",
)
