package com.torbenix.service_device.db.entity

import pers.dpal.common.entity.CheckWrapped

/** The devices of one room, for device pickers. */
class SelectDeviceRoomEntity(var roomId: String? = null, var devices: List<CheckWrapped<Device>>? = null)
