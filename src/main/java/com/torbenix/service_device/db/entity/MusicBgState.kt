package com.torbenix.service_device.db.entity

/** The play state of a background-music device; `roomNumber` addresses its zone. */
data class MusicBgState(var deviceId: String = "", var roomNumber: String = "", var state: String? = null)
