package com.torbenix.service_device.db.entity

import pers.dpal.common.entity.CheckWrapped

/** The devices of one room, for device pickers, each with its checked state. */
class SelectDeviceRoomEntity(var roomId: String? = null, var devices: List<CheckWrapped<Device>>? = null)
