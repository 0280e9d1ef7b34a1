package com.torbenix.service_device.deviceaction

/** Settings of a switch (Device.property): relay mode. */
class SwitchProperty(
    var relay: String = "",
)
