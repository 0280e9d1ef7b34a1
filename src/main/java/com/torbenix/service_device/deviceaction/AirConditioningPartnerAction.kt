package com.torbenix.service_device.deviceaction

/** State of an AC partner (Device.actions). */
class AirConditioningPartnerAction(
    var switchState: String = "",
    var mode: String = "",
    var temperature: String = "",
    var windSpeed: String = "",
)
