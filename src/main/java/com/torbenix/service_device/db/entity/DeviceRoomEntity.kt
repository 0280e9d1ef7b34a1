package com.torbenix.service_device.db.entity

/** The devices of one room, for group binding lists. */
class DeviceRoomEntity(var roomId: String? = null, var deviceEntity: List<DeviceEntity>? = null)
