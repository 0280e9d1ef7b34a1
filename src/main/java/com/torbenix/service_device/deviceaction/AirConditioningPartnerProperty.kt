package com.torbenix.service_device.deviceaction

/** Settings of an AC partner (Device.property). */
class AirConditioningPartnerProperty(
    var relay: String = "",
    var brand: String = "",
    var acCode: Int = 0,
)
