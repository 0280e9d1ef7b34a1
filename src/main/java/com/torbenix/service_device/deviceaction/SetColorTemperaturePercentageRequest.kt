package com.torbenix.service_device.deviceaction

/** Body of a lamp brightness/colour command. */
class SetColorTemperaturePercentageRequest(
    var state: String = "",
    var duration: String = "",
    var mode: String = "",
    var modeState: String = "",
    var modeIndex: String = "",
    var red: String = "",
    var green: String = "",
    var blue: String = "",
    var white: String = "",
    var percentage: String = "",
    var setBrightness: String = "",
    var setColorTemperature: String = "",
    var type: String = ""
)
