/*
 * Five nullable string fields, all defaulting to null, allowing no-argument construction.
 */
package com.torbenix.module_device.entity

data class acEndDeviceMessage(
    var endDeviceId: String? = null,
    var endName: String? = null,
    var endRoomName: String? = null,
    var relationId: String? = null,
    var startDeviceId: String? = null
)
