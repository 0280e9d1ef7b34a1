package com.torbenix.service_device.deviceaction

/** Settings of a scene panel (Device.property): number of scene keys. */
class ZyMbAction(
    var sceneCount: String = "",
)
