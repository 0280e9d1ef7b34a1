package com.torbenix.service_device.db.entity

/** The devices of one room, for device pickers. */
class SelectDeviceRoomEntity(var roomId: String? = null, var devices: List<Device>? = null)
