package com.torbenix.service_device.deviceaction

/** Settings of a dual colour-temperature lamp (Device.property): fade duration. */
class DoubleColorTempProperty(
    var duration: String = "0",
)
