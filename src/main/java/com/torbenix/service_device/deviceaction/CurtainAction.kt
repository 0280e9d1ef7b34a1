package com.torbenix.service_device.deviceaction

/** State of a curtain (Device.actions): open position in percent. */
class CurtainAction(
    var position: String = "",
    var lightState: String = "",
)
