package com.torbenix.service_device.deviceaction

/** Night-light time of a motion panel (Device.actions). */
class NightLightTimeAction(
    var nightLightTime: String = "",
)
