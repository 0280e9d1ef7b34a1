package com.torbenix.service_device.db.entity

/** A device as the voice app and group screens list it: id, name and state. */
data class DeviceEntity(var id: String = "", var name: String? = null, var state: String? = null, var imgUrl: String? = null)
