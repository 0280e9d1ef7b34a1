package com.torbenix.service_device.deviceaction

/** Settings of a motion sensor (Device.property): hold time. */
class HumanInfraredProperty(
    var time: String = "",
)
